/*
 * Describes the analytics events reported along a request's path from app to SDK, SDK to adapter,
 * and back, plus ad lifecycle actions. Each event is a fixed name plus a flat map of string
 * parameters. Subclasses turn counts, indices, times, lists and errors into strings in their
 * constructors, so a consumer only ever reads a name and a string map.
 */
package ru.melrivio

import ru.melrivio.ads.error.AdError

sealed class AnalyticsEvent(
    val name: String,
    val parameters: Map<String, String> = emptyMap()
) {

    /**
     * Subclass identity is not printed, so two event types with equal name and map log the same
     * text.
     */
    override fun toString(): String = "AnalyticsEvent(name='$name', parameters=$parameters)"

    class SdkInitEvent : AnalyticsEvent(
        name = "sdk-init-in_app"
    )

    class RequestGetEvent(
        adType: String
    ) : AnalyticsEvent(
        name = "request-get-from_app_to_sdk",
        parameters = mapOf("adType" to adType),
    )

    class RequestSendEvent(
        adType: String,
        mediator: String,
        index: Int
    ) : AnalyticsEvent(
        name = "request-send-from_sdk_to_adapter",
        parameters = mapOf("adType" to adType, "mediator" to mediator, "index" to index.toString()),
    )

    /**
     * Lists are joined with joinToString's default ", ", so ids a and b become "a, b". A null
     * error is stored as an empty string rather than left out.
     */
    class ResponseGetEvent(
        adType: String,
        mediatorName: String,
        count: Int,
        index: Int,
        timeMs: Long,
        info: List<String>,
        ids: List<String>,
        bids: List<String>,
        error: Throwable? = null
    ) : AnalyticsEvent(
        name = "response-get-from_adapter_to_sdk",
        parameters = mapOf(
            "adType" to adType, "mediator" to mediatorName, "count" to count.toString(),
            "index" to index.toString(), "timeMs" to timeMs.toString(), "info" to info.joinToString(),
            "ids" to ids.joinToString(), "bids" to bids.joinToString(), "error" to error?.message.orEmpty()
        )
    )

    /**
     * adsResponse goes in through Map.toString, so a map of key k to 2 becomes "{k=2}". A null
     * error becomes "".
     */
    class ResponseSendEvent(
        adType: String,
        adsResponse: Map<String, Int>,
        count: Int,
        index: Int,
        timeMs: Long,
        ids: List<String>,
        bids: List<String>,
        error: AdError? = null
    ) : AnalyticsEvent(
        name = "response-send-from_sdk_to_app",
        parameters = mapOf(
            "adType" to adType, "adsResponse" to adsResponse.toString(), "count" to count.toString(),
            "index" to index.toString(), "timeMs" to timeMs.toString(), "ids" to ids.joinToString(),
            "bids" to bids.joinToString(), "error" to error?.message.orEmpty()
        )
    )

    /**
     * The action is spliced into the name, so action "click" yields "ad-click-in_app". A null
     * extra is stored as "".
     */
    class AdEvent(
        action: String,
        adType: String,
        mediator: String,
        info: String,
        id: String,
        extra: String?
    ) : AnalyticsEvent(
        name = "ad-$action-in_app",
        parameters = mapOf("adType" to adType, "mediator" to mediator, "info" to info, "id" to id, "extra" to extra.orEmpty())
    )

    /**
     * Produces the same name as an AdEvent built with action "close".
     */
    class AdCloseEvent(
        adType: String,
        mediator: String,
        info: String,
        id: String,
        extra: String?
    ) : AnalyticsEvent(
        name = "ad-close-in_app",
        parameters = mapOf("adType" to adType, "mediator" to mediator, "info" to info, "id" to id, "extra" to extra.orEmpty())
    )
}
