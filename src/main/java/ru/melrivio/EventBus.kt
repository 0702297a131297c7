/*
 * initialize calls its callback at once, and post and send both log the event's string form.
 */
package ru.melrivio

import android.content.Context

/**
 * Takes the SDK's analytics events. Nothing in the SDK reads them back, so each event is handed to
 * AdLogger.
 */
object EventBus {
    /** Nothing to set up: the events only go to the log. */
    fun initialize(context: Context, onInitialized: () -> Unit) {
        onInitialized()
    }

    fun post(event: AnalyticsEvent) {
        AdLogger.logInfo(event.toString())
    }

    /**
     * Another name for post, so both calls reach the same log.
     */
    fun send(event: AnalyticsEvent) = post(event)
}
