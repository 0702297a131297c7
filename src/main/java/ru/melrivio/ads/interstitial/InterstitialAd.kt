/*
 * The listener may be null; MainActivity shows each ad once and then drops it.
 */
package ru.melrivio.ads.interstitial

import android.app.Activity
import androidx.annotation.Keep

/**
 * A loaded full-screen ad: set a listener, then show it on an activity.
 */
@Keep
interface InterstitialAd {
    fun setAdEventListener(listener: InterstitialAdEventListener?)

    fun show(activity: Activity)
}
