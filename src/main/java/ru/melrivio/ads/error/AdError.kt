/*
 * A closed set of ad failure kinds, each with an optional message, so a when over AdError can
 * cover every case.
 */
package ru.melrivio.ads.error

import androidx.annotation.Keep

@Keep
sealed class AdError(open val message: String?) {
    @Keep
    class UnknownError(override val message: String?): AdError(message)

    @Keep
    class NoAds(override val message: String?): AdError(message)

    @Keep
    class NetworkError(override val message: String?): AdError(message)

    /**
     * Only this kind also carries a numeric code.
     */
    @Keep
    class ResponseError(val code: Int, override val message: String?): AdError(message)

    @Keep
    class InternalError(override val message: String?): AdError(message)
}
