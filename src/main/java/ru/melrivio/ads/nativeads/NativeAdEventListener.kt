/*
 * Callbacks for a native ad's life: load, failure as an AdException, click, impression, close, and
 * leaving and returning to the app.
 */
package ru.melrivio.ads.nativeads

import androidx.annotation.Keep

import ru.melrivio.ads.common.ImpressionData
import ru.melrivio.ads.error.AdException

@Keep
interface NativeAdEventListener {
    fun onAdLoaded()

    fun onAdFailed(exception: AdException)

    fun onAdClicked()

    fun onImpression(impressionData: ImpressionData?)

    fun onCloseAd()

    fun onLeftApplication()

    fun onReturnedToApplication()
}
