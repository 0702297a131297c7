/*
 * Sends ad event URLs to the API in the background. Each sendEvents call launches one IO coroutine
 * that sends its URLs in list order, and an exception from the API call is caught and logged.
 */
package ru.melrivio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SendEventImpl(private val api: BuzzoolaAdsApi) : EventSender {
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    private suspend fun sendEvent(eventUrl: String, type: Int?) = runCatching {
        api.sendEvent(eventUrl, type)
    }.apply {
        exceptionOrNull()?.let { AdLogger.logError("Event wasn't sent. Cause: ${it.localizedMessage}") }
    }.unwrapResponse()

    override fun sendEvents(urls: List<String>, logicType: Int?) {
        scope.launch {
            urls.forEach { sendEvent(it, logicType) }
        }
    }
}
