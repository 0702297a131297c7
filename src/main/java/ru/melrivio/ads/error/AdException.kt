/*
 * An exception that carries only a message and is passed to NativeAdEventListener.onAdFailed.
 */
package ru.melrivio.ads.error

import androidx.annotation.Keep

@Keep
class AdException(message: String?) : Exception(message)
