/*
 * Reports a load either as the ready ad or as an AdError.
 */
package ru.melrivio.ads.interstitial

import androidx.annotation.Keep
import ru.melrivio.ads.error.AdError

/**
 * Result of InterstitialLoader.load.
 */
@Keep
interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)

    fun onAdFailedToLoad(adError: AdError)
}
