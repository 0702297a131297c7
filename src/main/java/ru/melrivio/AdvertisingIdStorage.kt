/*
 * Keeps one nullable string in a private shared-preferences file, writing it on set and reading it
 * on get; passing null removes the entry, so later reads return null.
 */
package ru.melrivio

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

internal class AdvertisingIdStorage(context: Context) : StringHolder {

    /**
     * Opened lazily, so building the holder touches no storage until the first read or write.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(ADVERTISING_ID_KEY, Context.MODE_PRIVATE)
    }

    override fun setValue(value: String?) = if (value != null) {
        sharedPreferences.edit { putString(ADVERTISING_ID_KEY, value) }
    } else {
        sharedPreferences.edit { remove(ADVERTISING_ID_KEY) }
    }

    override fun get(): String? = if (sharedPreferences.contains(ADVERTISING_ID_KEY))
        sharedPreferences.getString(ADVERTISING_ID_KEY, null) else null

    private companion object {
        const val ADVERTISING_ID_KEY = "ads_advertising_id"
    }
}
