/*
 * Exposes the type, assets and info for reading, plus separate event and image listeners, either
 * of which may be null.
 */
package ru.melrivio.ads.nativeads

import androidx.annotation.Keep

import ru.melrivio.ads.nativeads.view.NativeAdView

/**
 * A loaded native ad: its assets are shown by binding it to a NativeAdView.
 */
@Keep
interface NativeAd {
    val type: NativeAdType
    val assets: NativeAdAssets
    val info: String?

    fun setEventListener(listener: NativeAdEventListener?)

    fun setImageLoadingListener(listener: AdImageListener?)

    fun bindAd(nativeAdView: NativeAdView)
}
