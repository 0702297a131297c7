/*
 * Tests the interstitial flow for placement 101: InterstitialLoader fetches an ad from the stub
 * exchange, show starts AdActivity through an intent, and the activity shows the content, runs a
 * three-second countdown before the close button and impression, reports clicks, closes, opens the
 * info dialog, and survives rotation and pausing. Each test starts its own stub and points the SDK
 * at it before init. heard records listener calls in order, event URL fetches are checked through
 * the stub's eventHits, and analytics through logged events. The last tests also drive the game's
 * MainActivity.
 */
package ru.melrivio.ads.interstitial

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.andreyf.pasians.MainActivity
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ru.melrivio.AdInfoDialog
import ru.melrivio.R
import ru.melrivio.ads.Ads
import ru.melrivio.ads.common.AdActivity
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.ads.common.ImpressionData
import ru.melrivio.ads.error.AdError
import stubs.AdExchangeStub

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    /**
     * JUnit makes a new instance per test method, so every test has a fresh stub.
     */
    private val stub = AdExchangeStub()
    private val heard = mutableListOf<String>()
    private lateinit var host: Activity

    private val listener = object : InterstitialAdEventListener {
        override fun onAdClicked() { heard += "clicked" }
        override fun onAdDismissed() { heard += "dismissed" }
        override fun onAdFailed(adError: AdError) { heard += "failed" }
        override fun onAdImpression(impressionData: ImpressionData?) { heard += "impression" }
        override fun onAdShown() { heard += "shown" }
    }

    @Before
    fun setUp() {
        stub.start()
        System.setProperty("melrivio.baseUrl", stub.baseUrl())
        // The activity is both the context for init and the activity that show starts AdActivity
        // from.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Ads.INSTANCE.init(host) {}
        Ads.INSTANCE.enableLogging(true)
    }

    @After
    fun tearDown() {
        // Glide.tearDown resets Glide's global instance, so image loads from one test don't carry
        // into the next.
        Glide.tearDown()
        stub.stop()
    }

    /**
     * Advances the main looper's clock by ms, running delayed tasks that fall due, such as
     * countdown ticks.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Adds real sleeps to idle so work on other threads, such as network fetches and image
     * decoding, can finish; after 10 s it fails, naming what was awaited and what was heard.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; heard $heard" }
            idle(20)
            Thread.sleep(20)
        }
    }

    /**
     * Returns the InterstitialAd or the AdError, whichever callback sets result first.
     */
    private fun load(): Any {
        var result: Any? = null
        InterstitialLoader(object : InterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: InterstitialAd) { result = interstitialAd }
            override fun onAdFailedToLoad(adError: AdError) { result = adError }
        }).load(AdRequest.Builder(101).build(), host)
        idleUntil("the interstitial") { result != null }
        return result!!
    }

    /** Shows a loaded ad and, as the host, starts the AdActivity it asks for. */
    private fun show(ad: InterstitialAd = load() as InterstitialAd, from: Activity = host): ActivityController<AdActivity> {
        ad.setAdEventListener(listener)
        ad.show(from)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(AdActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(AdActivity::class.java, intent).setup()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits until the stub has received a request on the given path.
     */
    private fun hit(path: String) = idleUntil(path) { path in stub.eventHits }

    /**
     * Analytics events are found by name inside the SDK's log lines.
     */
    private fun loggedEvent(name: String) = ShadowLog.getLogsForTag("BazarAds").any { name in it.msg }

    @Test
    fun loadGivesAnAdFromTheStandInOrAFailureWithoutIt() {
        assertTrue(load() is InterstitialAd)
        assertTrue(stub.adRequests.single().contains("\"is_instl\":true"))
        // With the stub stopped the next load cannot connect and must fail with NetworkError.
        stub.stop()
        assertTrue(load() is AdError.NetworkError)
    }

    @Test
    fun showStartsAdActivityWithTheAdsContent() {
        val activity = show().get()
        assertEquals("Interstitial ad 101", activity.text(R.id.interstitialTitle))
        assertEquals("Placement 101", activity.text(R.id.interstitialDescription))
        assertEquals("stub.local", activity.text(R.id.interstitialDomain))
        assertEquals("Open", activity.text(R.id.interstitialActionButton))
        val image = activity.findViewById<ImageView>(R.id.interstitialImage).drawable as BitmapDrawable
        // A bitmap 320 pixels wide shows that the stub's image was decoded into the ImageView.
        assertEquals(320, image.bitmap.width)
        assertEquals(listOf("shown"), heard)
        hit("/event/load/101")
    }

    @Test
    fun countdownShowsTheCloseButtonAndTheImpressionAfterThreeSeconds() {
        val activity = show().get()
        val close = activity.findViewById<View>(R.id.interstitialCloseBtn)
        // Each second the text steps 3, 2, 1 while the close button stays hidden; after the third
        // second the button shows, the countdown hides and the impression fires.
        for (second in listOf("3", "2", "1")) {
            assertEquals(second, activity.text(R.id.interstitialCountdown))
            assertEquals(View.GONE, close.visibility)
            idle(1000)
        }
        assertEquals(View.VISIBLE, close.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.interstitialCountdown).visibility)
        assertEquals(listOf("shown", "impression"), heard)
        hit("/event/impression/101")
    }

    @Test
    fun tapOnButtonOrImageReportsTheClickAndOpensTheLink() {
        val activity = show().get()
        idle(3000)
        // The action button and the image both open the landing page, so two taps give two
        // "clicked" entries.
        for (id in listOf(R.id.interstitialActionButton, R.id.interstitialImage)) {
            activity.findViewById<View>(id).performClick()
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(stub.baseUrl() + "landing/101", opened.dataString)
        }
        assertEquals(2, heard.count { it == "clicked" })
        hit("/event/click/101")
    }

    @Test
    fun closeSendsTheCloseEventFinishesAndDismisses() {
        val controller = show()
        idle(3000)
        controller.get().findViewById<View>(R.id.interstitialCloseBtn).performClick()
        // The close tap finishes the activity and logs the close event; "dismissed" is checked
        // only after the controller pauses, stops and destroys it.
        assertTrue(controller.get().isFinishing)
        assertTrue(loggedEvent("ad-close-in_app"))
        controller.pause().stop().destroy()
        assertEquals("dismissed", heard.last())
    }

    @Test
    fun menuOpensTheInfoDialogThatHidesOnOutsideTapAndClosesTheAdOnHide() {
        val activity = show().get()
        idle(3000)
        activity.findViewById<View>(R.id.interstitialMenuBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AdInfoDialog
        // The logo loads asynchronously, so the test waits for its drawable.
        idleUntil("the logo") { dialog.findViewById<ImageView>(R.id.adLogo).drawable != null }
        assertEquals("18+", dialog.findViewById<TextView>(R.id.adAge).text.toString())
        assertEquals("Stand-in advertiser 101", dialog.findViewById<TextView>(R.id.adLegal).text.toString())
        val sheet = BottomSheetBehavior.from(dialog.findViewById<View>(R.id.content))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)

        // A tap on the root layout around the sheet hides the dialog but leaves the ad open; the
        // idle lets the hide finish.
        dialog.findViewById<View>(R.id.rootLayout).performClick()
        idle(1000)
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.interstitialMenuBtn).performClick()
        val again = ShadowDialog.getLatestDialog() as AdInfoDialog
        idle(1000)
        // Hide in a second dialog, by contrast, finishes the activity and logs the close event.
        again.findViewById<View>(R.id.adHideBtn).performClick()
        assertFalse(again.isShowing)
        assertTrue(activity.isFinishing)
        assertTrue(loggedEvent("ad-close-in_app"))
    }

    @Test
    fun gamesNewGameShowsTheLoadedInterstitialAndLoadsTheNext() {
        val game = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The game loads its own interstitial; startNewGame shows it and clears the field, and a
        // new one must appear by the end of the test.
        idleUntil("the game's interstitial") { game.interstitialAd != null }
        game.startNewGame()
        assertEquals(null, game.interstitialAd)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(AdActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(AdActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals("Interstitial ad 101", activity.text(R.id.interstitialTitle))

        // Turning the device keeps the same activity, with its ad, countdown, impression and close.
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        assertSame(activity, controller.get())
        assertFalse(activity.isFinishing)
        assertEquals("Interstitial ad 101", activity.text(R.id.interstitialTitle))
        // The countdown still reads 3, so the rotation neither restarted nor skipped it.
        assertEquals("3", activity.text(R.id.interstitialCountdown))
        idle(3000)
        hit("/event/impression/101")
        activity.findViewById<View>(R.id.interstitialCloseBtn).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(loggedEvent("ad-close-in_app"))
        idleUntil("the next interstitial") { game.interstitialAd != null }
    }

    @Test
    fun countdownPausesAndResumesWithTheActivity() {
        val controller = show()
        val activity = controller.get()
        // TickTimer keeps the shown time on the wall clock, which Robolectric's idling doesn't move.
        Thread.sleep(1000)
        idle(1000)
        // After one second on both clocks, the countdown reads 2.
        assertEquals("2", activity.text(R.id.interstitialCountdown))
        controller.pause()
        // While paused, five seconds of looper time change neither the countdown nor heard.
        idle(5000)
        assertEquals("2", activity.text(R.id.interstitialCountdown))
        assertEquals(listOf("shown"), heard)
        controller.resume()
        idle(1000)
        // After resuming, counting goes on from 2: 1 after one second, then the close button and
        // impression after the next.
        assertEquals("1", activity.text(R.id.interstitialCountdown))
        idle(1000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.interstitialCloseBtn).visibility)
        assertEquals(listOf("shown", "impression"), heard)
    }
}
