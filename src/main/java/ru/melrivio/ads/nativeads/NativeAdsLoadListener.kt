/*
 * Reports a native load either as the loaded ads or as an AdError.
 */
package ru.melrivio.ads.nativeads

import androidx.annotation.Keep

import ru.melrivio.ads.error.AdError

@Keep
interface NativeAdsLoadListener {
    fun onAdsFailed(adError: AdError)

    fun onAdsLoaded(ads: List<NativeAd>)
}
