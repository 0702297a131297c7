/*
 * The colour given to onImageLoaded may be null; a failed image has its own callback.
 */
package ru.melrivio.ads.nativeads

import androidx.annotation.Keep

/**
 * Told whether the ad's main image arrived; onImageLoaded gets the media view's dominant colour.
 */
@Keep
interface AdImageListener {
    fun onImageLoaded(dominantColor: Int?)

    fun onImageLoadFailed()
}
