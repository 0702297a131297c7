/*
 * Runs the full-screen interstitial inside an activity whose lifecycle events are forwarded here.
 * attachActivity inflates the layout and wires the text, image, click handlers and two TickTimers.
 * One timer counts down before revealing the close button, and the other reports the impression.
 * onResume and onPause start and pause both timers. onStop reports dismissal and discards them, so
 * the timers only exist between attachActivity and onStop.
 */
package ru.melrivio

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.browser.customtabs.CustomTabsIntent
import ru.melrivio.ads.interstitial.InterstitialAdEventListener
import ru.melrivio.util.extension.setOnDebouncedClickListener
import ru.melrivio.util.extension.setOrHide

internal class InterstitialAdPresenter(
    private val adEventListener: InterstitialAdEventListener,
    private val ad: NativeAdItem,
    private val sendCloseEvent: () -> Unit,
) : ActivityCallbacks {

    private companion object {
        const val COUNTDOWN_SECONDS = 3
        const val COUNTDOWN_MILLIS = COUNTDOWN_SECONDS * 1000L
    }

    private var countdownTimer: TickTimer? = null
    private var impressionTimer: TickTimer? = null
    /**
     * The flag is never reset, even in onStop, so onAdShown fires at most once per presenter.
     */
    private var impressionNotified = false
    private var menuDialog: AdInfoDialog? = null

    override fun onPause() {
        countdownTimer?.pause()
        impressionTimer?.pause()
    }

    /**
     * Dismissal is reported on every stop. Because the timers are nulled here and rebuilt only in
     * attachActivity, a later onResume restarts neither of them.
     */
    override fun onStop() {
        adEventListener.onAdDismissed()
        countdownTimer?.stop()
        countdownTimer = null
        impressionTimer?.stop()
        impressionTimer = null
        menuDialog = null
    }

    override fun onResume() {
        if (!impressionNotified) {
            impressionNotified = true
            adEventListener.onAdShown()
        }
        countdownTimer?.startOrResume()
        impressionTimer?.startOrResume()
    }

    // do nothing
    override fun onConfigurationChanged(newConfig: Configuration) = Unit

    /**
     * The getter is hard-wired, so this presenter always reports itself as inactive.
     */
    override fun isActive(): Boolean = isActiveValue

    private val isActiveValue: Boolean
        get() = false

    override fun attachActivity(activity: Activity) {
        activity.setContentView(R.layout.interstitial_ad)
        setupUi(activity)
    }

    private fun closeAd(activity: Activity) {
        // The close event is sent before finish(), so the listener hears it while the activity
        // still exists.
        sendCloseEvent.invoke()
        activity.finish()
    }

    private fun setupUi(activity: Activity) {
        val title = activity.findViewById<AppCompatTextView>(R.id.interstitialTitle)
        val description = activity.findViewById<AppCompatTextView>(R.id.interstitialDescription)
        val domain = activity.findViewById<AppCompatTextView>(R.id.interstitialDomain)
        val actionButton = activity.findViewById<AppCompatButton>(R.id.interstitialActionButton)
        val closeButton = activity.findViewById<AppCompatImageView>(R.id.interstitialCloseBtn)
        val moreBtn = activity.findViewById<AppCompatImageView>(R.id.interstitialMenuBtn)
        val image = activity.findViewById<AppCompatImageView>(R.id.interstitialImage)
        val countdown = activity.findViewById<AppCompatTextView>(R.id.interstitialCountdown)
        title.setOrHide(ad.getTitle())
        description.setOrHide(ad.getDescriptionValue())
        domain.setOrHide(ad.getDomainValue())
        actionButton.setOrHide(ad.getActionButtonValue())

        actionButton.setOnDebouncedClickListener {
            openAdUrl(activity)
        }

        image.setOnDebouncedClickListener {
            openAdUrl(activity)
        }

        moreBtn.setOnClickListener {
            // This prevents stacking a second dialog while one is showing. The dialog's own
            // callback closes the whole ad.
            if (menuDialog?.isShowing == true) return@setOnClickListener
            menuDialog = AdInfoDialog(
                activity,
                ad.getLogo(),
                ad.getAgeValue(),
                ad.getJuristicInfoValue()
            ) {
                closeAd(activity)
            }.apply { show() }
        }
        countdown.text = COUNTDOWN_SECONDS.toString()
        // The callback trace starts from seconds = 3. The first call shows "2", the second shows
        // "1", and the third finds seconds == 1 and swaps the countdown for the close button.
        var seconds = COUNTDOWN_SECONDS
        val timer = TickTimer(COUNTDOWN_MILLIS, COUNTDOWN_SECONDS, {
            if (seconds == 1) {
                closeButton.visibility = View.VISIBLE
                countdown.visibility = View.GONE
            } else {
                --seconds
                countdown.text = seconds.toString()
            }
        })
        countdownTimer = timer
        // This timer is built with a tick count of 1, and each callback call reports an impression
        // with a null argument.
        val impressionTimer = TickTimer(COUNTDOWN_MILLIS, 1, {
            adEventListener.onAdImpression(null)
        })
        this.impressionTimer = impressionTimer

        closeButton.setOnDebouncedClickListener {
            closeAd(activity)
        }
        // The bitmap is set after every listener is attached.
        image.setImageBitmap(ad.getImageValue())
    }

    private fun openAdUrl(context: Context) {
        // The click is reported before the launch, so it still counts if launching the URL fails.
        // That failure is only logged and swallowed.
        adEventListener.onAdClicked()
        try {
            CustomTabsIntent.Builder().build()
                .launchUrl(context, Uri.parse(ad.getLink()))
        } catch (exception: Exception) {
            AdLogger.logInfoThrowable(exception)
        }
    }
}
