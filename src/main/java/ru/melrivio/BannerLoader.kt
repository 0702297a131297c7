/*
 * load marks the loader started and sends the request through a lazily built AdsLoader. The first
 * loaded banner goes to show, which places it in the view only while the loader is still started
 * and only if the banner fits. setListener reaches both a banner already shown and one shown
 * later, because show passes on the stored listener. destroy cancels a pending load, frees the
 * shown banner, clears the view and resets started, so the next load starts fresh.
 */
package ru.melrivio

import ru.melrivio.ads.banner.BannerAd
import ru.melrivio.ads.banner.BannerAdEventListener
import ru.melrivio.ads.error.AdError

/**
 * Loads one banner for [view]: the loaded ad's banner is put into the view, gets the listener and
 * is set up. A load stays started until [destroy].
 */
internal class BannerLoader(private val view: SizeAwareFrameLayout) {

    private var listener: BannerAdEventListener? = null
    private var ad: BannerAd? = null
    private var started = false

    /**
     * Built at the first load, so a view inflated before the SDK is initialised can still be
     * created.
     */
    private val adsLoader by lazy {
        AdsLoader(object : AdsListener<BannerAd> {
            override fun onAdsFailed(adError: AdError) {
                AdLogger.logError("Banner wasn't loaded: ${adError.message}")
            }

            override fun onAdsLoaded(list: List<BannerAd>) {
                // Only the first banner is used; an empty list shows nothing.
                list.firstOrNull()?.let { show(it) }
            }
        })
    }

    fun load(request: BannerLoadRequest) {
        started = true
        adsLoader.load(request)
    }

    fun isStarted(): Boolean = started

    fun setListener(listener: BannerAdEventListener?) {
        this.listener = listener
        ad?.setEventListener(listener)
    }

    fun destroy() {
        if (started) adsLoader.cancel()
        ad?.destroy()
        ad = null
        view.removeAllViews()
        started = false
    }

    private fun show(bannerAd: BannerAd) {
        // A result that arrives after destroy() is dropped.
        if (!started) {
            bannerAd.destroy()
            return
        }
        val params = bannerAd.banner.layoutParams
        // A banner without layout params skips the size check and is shown.
        if (params != null && !view.canFitView(params.height, params.width)) {
            AdLogger.logError("Banner doesn't fit the view: ${params.width}x${params.height}")
            bannerAd.destroy()
            return
        }
        ad = bannerAd
        // Removes any earlier banner so the view holds only this one.
        view.removeAllViews()
        view.addView(bannerAd.banner)
        bannerAd.setEventListener(listener)
        bannerAd.setup()
    }
}
