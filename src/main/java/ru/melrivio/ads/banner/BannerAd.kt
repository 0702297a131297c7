/*
 * A loaded banner exposes its view and info and takes an event listener. BannerLoader calls setup
 * after adding the view, and calls destroy when the banner is dropped.
 */
package ru.melrivio.ads.banner

import android.widget.FrameLayout

import androidx.annotation.Keep

/**
 * A loaded banner: [banner] is the view that BannerAdView shows.
 */
@Keep
public interface BannerAd {
    public val banner: FrameLayout

    public val info: String?

    public fun setEventListener(listener: BannerAdEventListener?)

    public fun destroy()

    /**
     * Called once the banner is in its BannerAdView: reports the load and wires the page's calls.
     */
    public fun setup()
}
