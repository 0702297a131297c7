/*
 * Sends SDK messages and stack traces to the Android log under one tag. Anything below a minimum
 * level is dropped, and so is everything when the global Ads switch is off. Every public helper
 * forwards to log with a fixed level and either text or a throwable.
 */
package ru.melrivio

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

internal object AdLogger {

    private const val TAG = "BazarAds"

    /**
     * This is read once, on first use of the object. With logging enabled in Settings every level
     * down to VERBOSE passes; otherwise DEBUG calls are dropped.
     */
    private val minLogLevel =
        if (Ads.getComponent().get<Settings>().isLoggingEnabled) {
            Log.VERBOSE
        } else {
            Log.INFO
        }

    fun logWarning(error: String?) {
        log(Log.WARN, error, null)
    }

    fun logInfo(error: String?) = log(Log.INFO, error, null)

    fun logDebug(error: String?) = log(Log.DEBUG, error, null)

    fun logDebug(ex: Throwable?) {
        log(Log.DEBUG, null, ex)
    }

    fun logInfoThrowable(ex: Throwable?) {
        log(Log.INFO, null, ex)
    }

    fun logWarningThrowable(ex: Throwable?) {
        log(Log.WARN, null, ex)
    }

    fun logError(error: String?) = log(Log.ERROR, error, null)

    fun logErrorThrowable(ex: Throwable?) {
        log(Log.ERROR, null, ex)
    }

    private fun log(logLevel: Int, text: String?, exception: Throwable?) {
        if (!isLoggable(logLevel)) return
        // Empty text prints only the trace. With neither text nor exception the result is null,
        // and nothing is printed.
        val error = when {
            text.isNullOrEmpty() -> stackTraceToString(exception)
            exception != null -> "$text\n${stackTraceToString(exception)}"
            else -> text
        } ?: return
        Log.println(logLevel, TAG, error)
    }

    private fun stackTraceToString(throwable: Throwable?): String? {
        throwable ?: return null
        val sw = StringWriter(256)
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    private fun isLoggable(logLevel: Int) = logLevel >= minLogLevel && Ads.loggingEnabled
}
