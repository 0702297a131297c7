/*
 * Robolectric tests of native ads against an AdExchangeStub on a loopback port. Each test loads
 * placement 101 through NativeAdLoader and often binds the ad into a NativeAdView shown in an
 * activity. It then checks the listener events gathered in heard and the event URLs the stub
 * recorded. setUp starts the stub and points the melrivio.baseUrl property at it before Ads.init,
 * and tearDown resets Glide and stops the stub. Every wait goes through idleUntil, which steps the
 * main looper and real time together until a condition holds.
 */
package ru.melrivio.ads.nativeads

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.melrivio.Ads
import ru.melrivio.R
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.ads.common.ImpressionData
import ru.melrivio.ads.error.AdError
import ru.melrivio.ads.error.AdException
import ru.melrivio.ads.nativeads.view.MediaAdView
import ru.melrivio.ads.nativeads.view.NativeAdView
import stubs.AdExchangeStub

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a new stub whose
     * adRequests and eventHits start empty.
     */
    private val stub = AdExchangeStub()
    /**
     * Listener events in arrival order, as short strings such as "loaded" or "failed: <message>".
     * Assertions compare against these strings, and idleUntil prints them on timeout.
     */
    private val heard = mutableListOf<String>()
    private lateinit var activity: Activity

    private val listener = object : NativeAdEventListener {
        override fun onAdLoaded() { heard += "loaded" }
        override fun onAdFailed(exception: AdException) { heard += "failed: ${exception.message}" }
        override fun onAdClicked() { heard += "clicked" }
        override fun onImpression(impressionData: ImpressionData?) { heard += "impression" }
        override fun onCloseAd() { heard += "close" }
        // Leaving and returning to the app are not recorded, so no test can assert them.
        override fun onLeftApplication() {}
        override fun onReturnedToApplication() {}
    }

    @Before
    fun setUp() {
        // The stub must start first, because baseUrl reads the port of a server that exists only
        // after start.
        stub.start()
        System.setProperty("melrivio.baseUrl", stub.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Ads.init(activity) {}
    }

    @After
    fun tearDown() {
        // Glide keeps a process-wide instance, so it is torn down to keep one test's image loading
        // from reaching the next.
        Glide.tearDown()
        stub.stop()
    }

    /**
     * Each round advances the main looper's clock by 20 ms, running whatever falls due, then
     * sleeps 20 ms so other threads and the stub make real progress. After 10 s of wall time it
     * fails, naming what it waited for and the events heard so far.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; heard $heard" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Exactly one side of the returned pair is set: the ads on success or the error on failure.
     * The wait ends only once a callback has stored one, so the final !! cannot fail.
     */
    private fun load(): Pair<List<NativeAd>?, AdError?> {
        var result: Pair<List<NativeAd>?, AdError?>? = null
        NativeAdLoader(object : NativeAdsLoadListener {
            override fun onAdsFailed(adError: AdError) { result = null to adError }
            override fun onAdsLoaded(ads: List<NativeAd>) { result = ads to null }
        }).load(AdRequest.Builder(101).build())
        idleUntil("the native ads") { result != null }
        return result!!
    }

    /**
     * Compares whole recorded entries, so hits("click") counts "/event/click/101". The stub
     * appends "?query" when a query is present, and such an entry would not match.
     */
    private fun hits(kind: String) = stub.eventHits.count { it == "/event/$kind/101" }

    /** Loads an ad and binds it into a NativeAdView shown on screen; waits for its images. */
    private fun bound(): Pair<NativeAd, NativeAdView> {
        val ad = load().first!!.single()
        var color: Int? = null
        // Both listeners are set before bindAd, so nothing the binding reports is missed.
        ad.setEventListener(listener)
        ad.setImageLoadingListener(object : AdImageListener {
            override fun onImageLoaded(dominantColor: Int?) { color = dominantColor }
            override fun onImageLoadFailed() { heard += "image failed" }
        })
        // layout_res names native_ad_host, the layout holding the views (adTitle, adMedia, adIcon
        // and so on) that the tests look up.
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.layout_res, "@layout/native_ad_host").build()
        val view = NativeAdView(activity, attributes)
        // The view is put in the activity's window before binding, so it is on screen while the
        // impression timing runs.
        activity.setContentView(view)
        ad.bindAd(view)
        idleUntil("the images") { color != null || "image failed" in heard }
        return ad to view
    }

    @Test
    fun loaderDeliversNativeAdsFromTheAnswer() {
        // For placement 101 as a non-interstitial ad, the stub sends title "Native ad 101",
        // adomain stub.local, age 18+, description "Placement 101" and button Open. These reach
        // title, domain, age, description and actionTitle.
        val assets = load().first!!.single().assets
        assertEquals(listOf("Native ad 101", "stub.local", "18+", "Placement 101", "Open"),
            listOf(assets.title, assets.domain, assets.age, assets.description, assets.actionTitle))
        // The stub's answer names an image URL and a logo URL, which become image and icon.
        assertTrue(assets.image != null && assets.icon != null)
    }

    @Test
    fun answerWhoseFormatIsNotNativeFailsTheLoad() {
        // Between the SDK and the stand-in: the answer's ad_format is changed on its way back.
        val relay = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The relay re-posts every request body to the same path on the stub. It returns the
        // answer with mobile_native_unit replaced by mobile_video_unit, always with status 200.
        relay.createContext("/") { exchange ->
            val connection = URL(stub.baseUrl() + exchange.requestURI.path.drop(1)).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(exchange.requestBody.readBytes()) }
            val answer = connection.inputStream.readBytes().decodeToString()
                .replace("mobile_native_unit", "mobile_video_unit").toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        relay.start()
        // setUp points the property back at the stub before the next test.
        System.setProperty("melrivio.baseUrl", "http://127.0.0.1:${relay.address.port}/")
        try {
            val (ads, error) = load()
            // Exactly one ad request reaches the stub through the relay, and the altered format
            // yields AdError.NoAds with no ads.
            assertTrue("$ads $error", ads == null && error is AdError.NoAds && stub.adRequests.size == 1)
        } finally {
            // Stopped in finally, so a failed assertion does not leave the relay listening.
            relay.stop(0)
        }
    }

    @Test
    fun bindFillsTheLayoutAndLoadsTheImages() {
        val (_, view) = bound()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Native ad 101", "stub.local", "18+", "Placement 101", "Open", "Ad"),
            listOf(text(R.id.adTitle), text(R.id.adDomain), text(R.id.adAge), text(R.id.adDescription),
                text(R.id.adActionBtn), text(R.id.adBadge)))
        val media = view.findViewById<MediaAdView>(R.id.adMedia)
        val image = ((media.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        // 600 by 314 is the size the stub writes into the native image URL for a non-interstitial
        // placement, and 64 by 64 is the logo's size.
        assertEquals(600 to 314, image.width to image.height)
        val icon = (view.findViewById<ImageView>(R.id.adIcon).drawable as BitmapDrawable).bitmap
        assertEquals(64 to 64, icon.width to icon.height)
        // The stand-in's images are solid: the dominant colour is the image's own, within quantizing.
        val tint = (media.background as ColorDrawable).color
        val pixel = image.getPixel(0, 0)
        // Each of red, green and blue of the media background may differ from the image's first
        // pixel by at most 8. A transparent background means no colour was applied.
        assertTrue("tint ${Integer.toHexString(tint)} vs ${Integer.toHexString(pixel)}", tint != Color.TRANSPARENT &&
            listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(tint) - it(pixel)) <= 8 })
        assertEquals(View.VISIBLE, view.visibility)
        assertTrue(heard.first() == "loaded")
        // The load event URL is hit asynchronously, so the test waits for it before asserting it
        // was hit once.
        idleUntil("the load event") { hits("load") > 0 }
        assertEquals(1, hits("load"))
    }

    @Test
    fun impressionAfterOneSecondVisible() {
        // The time is taken before loading, so this proves only a lower bound: 1 s passed before
        // the impression was both heard and hit.
        val shown = System.currentTimeMillis()
        bound()
        idleUntil("the impression") { "impression" in heard && hits("impression") > 0 }
        assertTrue(System.currentTimeMillis() - shown >= 1000)
    }

    @Test
    fun clickOnTheViewOrTheButtonOpensTheLink() {
        val (_, view) = bound()
        // The whole view and the action button each give one clicked event and one VIEW intent to
        // the stub's landing/101 link.
        view.performClick()
        view.findViewById<View>(R.id.adActionBtn).performClick()
        assertEquals(2, heard.count { it == "clicked" })
        repeat(2) {
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to stub.baseUrl() + "landing/101", intent.action to intent.dataString)
        }
        idleUntil("the click event") { hits("click") > 0 }
        // After the first click hit arrives, 300 ms more lets a second hit show up if one was
        // sent; only one is expected.
        Thread.sleep(300)
        assertEquals(1, hits("click"))
    }

    @Test
    fun infoButtonOpensTheDialogWhoseHideClosesTheAd() {
        val (_, view) = bound()
        view.findViewById<View>(R.id.adInfo).performClick()
        // Runs the tasks posted by the click, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.adHideBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("close" in heard && !dialog.isShowing)
    }

    @Test
    fun layoutMissingARequiredViewFailsTheAd() {
        val ad = load().first!!.single()
        ad.setEventListener(listener)
        // Built without layout_res, so none of the ad's views are present.
        val view = NativeAdView(activity)
        ad.bindAd(view)
        // Asserted straight after bindAd with no idling, so the failure must arrive synchronously
        // as the only event, with no loaded before it.
        assertEquals(listOf("failed: View for adTitle is required"), heard)
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun aHiddenAdViewStaysReportedHiddenWhenItsParentIsShownAgain() {
        val (_, view) = bound()
        val seen = mutableListOf<Boolean>()
        // Nothing changes before registration, so the first true can only come from setting the
        // callback.
        view.setCallback { seen += it }
        view.visibility = View.GONE
        (view.parent as View).visibility = View.INVISIBLE
        (view.parent as View).visibility = View.VISIBLE
        // Hiding the view reports false, and so do both parent changes, since the ad view itself
        // stays GONE when its parent is shown again.
        assertEquals(listOf(true, false, false, false), seen)
    }

    @Test
    fun shortGlimpseThenLongViewCountsOnce() {
        val (_, view) = bound()
        // 500 ms visible is less than the 1 s impressionAfterOneSecondVisible waits for. It is
        // followed by 300 ms hidden.
        Thread.sleep(500)
        view.visibility = View.GONE
        Thread.sleep(300)
        view.visibility = View.VISIBLE
        idleUntil("the impression") { "impression" in heard }
        view.visibility = View.GONE
        view.visibility = View.VISIBLE
        Thread.sleep(1500)
        // Sleeping runs nothing on the main looper; this idle runs whatever became due before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, heard.count { it == "impression" })
        assertEquals(1, hits("impression"))
    }
}
