/*
 * logicType is optional; how the URLs are fetched is up to the implementer.
 */
package ru.melrivio

/**
 * Fetches a creative's event URLs (load, impression, click).
 */
interface EventSender {
    fun sendEvents(urls: List<String>, logicType: Int?)
}
