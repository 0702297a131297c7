/*
 * Main-thread helpers: one runs code on the UI thread, the other loads drawables, optionally
 * mutated.
 */
package ru.melrivio

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat

object UiUtils {

    /**
     * Created on first use and always bound to the main looper, whichever thread creates it.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the action at once on the main thread, else posts it there.
     */
    @JvmStatic
    fun runOnUiThread(action: () -> Unit) {
        // On the main thread the action runs before this call returns; from any other thread it
        // runs later, after the messages already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    /**
     * With [mutate] the drawable is a copy whose state is not shared with other users of the same
     * resource.
     */
    @JvmStatic
    fun getDrawable(context: Context, id: Int, mutate: Boolean): Drawable? {
        val drawable = ContextCompat.getDrawable(context, id)
        return if (mutate) drawable?.mutate() else drawable
    }
}
