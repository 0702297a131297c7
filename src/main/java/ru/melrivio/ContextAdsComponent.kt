/*
 * create builds the settings once per call, so every getter returns the same instances. Logging
 * starts disabled, and Json is the library's default configuration.
 */
package ru.melrivio

import android.content.Context
import kotlinx.serialization.json.Json

/**
 * Builds the SdkContext module: the application context, the JSON converter and the settings.
 */
internal object ContextAdsComponent {
    fun create(context: Context): SdkContext {
        val json = Json
        val settings = Settings(isLoggingEnabled = false)
        return object : SdkContext {
            override fun getContext(): Context = context

            override fun getJson(): Json = json

            override fun getSettings(): Settings = settings
        }
    }
}
