package ru.melrivio

import C1.H_2
import C1.x_2

internal class SendEventImpl(private val api: AdsApi) : EventSender {
    private val scope: x_2 = com.bumptech.glide.c_2.E(H_2.b)

    private suspend fun sendEvent(eventUrl: String, type: Int?) = runCatching {
        api.sendEvent(eventUrl, type)
    }.apply {
        exceptionOrNull()?.let { AdLogger.logError("Event wasn't sent. Cause: ${it.localizedMessage}") }
    }.mapResponse()

    override fun sendEvents(urls: List<String>, logicType: Int?) {
        com.bumptech.glide.c_2.C0(scope) {
            // URLs are sent one after another. A failed send is only logged, and the rest are
            // still sent.
            urls.forEach { sendEvent(it, logicType) }
        }
    }
}
