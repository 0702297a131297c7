/*
 * Callbacks for a banner's lifecycle: load, click, impression with optional data, and leaving and
 * returning to the app.
 */
package ru.melrivio.ads.banner

import androidx.annotation.Keep

import ru.melrivio.ads.common.ImpressionData

/**
 * Events of a banner shown in BannerAdView.
 */
@Keep
public interface BannerAdEventListener {
    public fun onAdLoaded()

    public fun onAdClicked()

    public fun onImpression(impressionData: ImpressionData?)

    public fun onLeftApplication()

    public fun onReturnedToApplication()
}
