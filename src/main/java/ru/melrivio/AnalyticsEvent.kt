package ru.melrivio

import ru.melrivio.ads.error.AdError

sealed class AnalyticsEvent(
    val name: String,
    val parameters: Map<String, String> = emptyMap()
) {

    override fun toString(): String = "AnalyticsEvent(name='$name', parameters=$parameters)"

    class SdkInitEvent : AnalyticsEvent(
        name = "sdk-init-in_app"
    )

    class RequestGetEvent(
        adType: String
    ) : AnalyticsEvent(
        name = "request-get-from_app_to_sdk",
    )

    class RequestSendEvent(
        adType: String,
        mediator: String,
        index: Int
    ) : AnalyticsEvent(
        name = "request-send-from_sdk_to_adapter",
    )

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
        name = "response-get-from_adapter_to_sdk"
    )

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
        name = "response-send-from_sdk_to_app"
    )

    class AdEvent(
        action: String,
        adType: String,
        mediator: String,
        info: String,
        id: String,
        extra: String?
    ) : AnalyticsEvent(
        name = "ad-$action-in_app"
    )

    class AdCloseEvent(
        adType: String,
        mediator: String,
        info: String,
        id: String,
        extra: String?
    ) : AnalyticsEvent(
        name = "ad-close-in_app"
    )
}
