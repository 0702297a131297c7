/*
 * Shows a loaded interstitial by launching AdActivity and passing its behavior through a shared
 * ActivityHolder. show wraps the caller's listener in one that forwards each callback. For clicks,
 * impressions and shows, the wrapper also reports the matching event twice: once on its own and
 * once with the ad item's events value. The wrapper goes into an InterstitialAdPresenter, whose
 * close callback sends the close event.
 */
package ru.melrivio

import android.app.Activity
import android.content.Intent
import ru.melrivio.ads.common.AdActivity
import ru.melrivio.ads.common.BaseAd
import ru.melrivio.ads.common.EventType
import ru.melrivio.ads.common.ImpressionData
import ru.melrivio.ads.error.AdError
import ru.melrivio.ads.interstitial.InterstitialAd
import ru.melrivio.ads.interstitial.InterstitialAdEventListener

internal class InterstitialAdImpl(
    id: String,
    private val ad: NativeAdItem
) : BaseAd(id), InterstitialAd {

    /**
     * This field is read each time a callback fires, so a listener set after show still gets later
     * events. While it is null, forwarding is skipped but the events are still sent.
     */
    private var adEventListener: InterstitialAdEventListener? = null

    override fun setAdEventListener(listener: InterstitialAdEventListener?) {
        adEventListener = listener
    }

    override fun show(activity: Activity) {
        val intent = Intent(activity, AdActivity::class.java)
        val holder = Ads.getComponent().get(ActivityHolder::class)
        val listener = object : InterstitialAdEventListener {
            override fun onAdClicked() {
                adEventListener?.onAdClicked()
                sendActionEvent(EventType.CLICK)
                sendActionEvent(ad.getEventsValue(), EventType.CLICK)
            }

            override fun onAdDismissed() {
                adEventListener?.onAdDismissed()
            }

            override fun onAdFailed(adError: AdError) {
                adEventListener?.onAdFailed(adError)
            }

            override fun onAdImpression(impressionData: ImpressionData?) {
                adEventListener?.onAdImpression(impressionData)
                sendActionEvent(EventType.IMPRESSION)
                sendActionEvent(ad.getEventsValue(), EventType.IMPRESSION)
            }

            override fun onAdShown() {
                adEventListener?.onAdShown()
                sendActionEvent(EventType.LOAD)
                sendActionEvent(ad.getEventsValue(), EventType.LOAD)
            }
        }
        // The presenter is stored in the holder before startActivity, so it is already in place
        // when the activity starts.
        holder.callbacks = InterstitialAdPresenter(listener, ad) {
            sendCloseEvent()
        }
        activity.startActivity(intent)
    }
}
