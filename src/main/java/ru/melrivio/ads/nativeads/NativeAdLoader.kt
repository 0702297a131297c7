/*
 * Loads native ads by passing each request to a generic AdsLoader. Its success and failure
 * callbacks go on to an optional listener, and with no listener the results are dropped.
 */
package ru.melrivio.ads.nativeads

import androidx.annotation.Keep

import ru.melrivio.ads.common.AdRequest
import ru.melrivio.ads.error.AdError
import ru.melrivio.NativeLoadRequest
import ru.melrivio.AdsListener
import ru.melrivio.AdsLoader

@Keep
class NativeAdLoader @JvmOverloads constructor(
    private val nativeAdsLoadListener: NativeAdsLoadListener? = null,
) {

    /**
     * Built during construction; the listener property above is already set by then, so the
     * callback wrapper can use it.
     */
    private val adsLoader: AdsLoader<NativeAd> = AdsLoader(getListener())

    private fun getListener(): AdsListener<NativeAd> {
        return object : AdsListener<NativeAd> {
            override fun onAdsFailed(adError: AdError) {
                nativeAdsLoadListener?.onAdsFailed(adError)
            }

            override fun onAdsLoaded(ads: List<NativeAd>) {
                nativeAdsLoadListener?.onAdsLoaded(ads)
            }

        }
    }

    fun load(adRequest: AdRequest) {
        adsLoader.load(NativeLoadRequest(adRequest.placementId, adRequest.adParams))
    }
}
