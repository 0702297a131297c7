/*
 * Callbacks for a shown ad's display, impression, click, failure with an AdError, and dismissal.
 */
package ru.melrivio.ads.interstitial

import androidx.annotation.Keep
import ru.melrivio.ads.common.ImpressionData
import ru.melrivio.ads.error.AdError

/**
 * Hears what happens to a shown interstitial.
 */
@Keep
interface InterstitialAdEventListener {
    fun onAdClicked()

    fun onAdDismissed()

    fun onAdFailed(adError: AdError)

    fun onAdImpression(impressionData: ImpressionData?)

    fun onAdShown()
}
