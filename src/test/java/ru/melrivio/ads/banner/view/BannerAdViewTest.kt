/*
 * Drives BannerAdView end to end under Robolectric: a load request to the stub exchange, the
 * markup shown in a WebView, page calls relayed to the BannerAdEventListener, the hide and close
 * flow, and the guards against a zero size or a second load. The BannerPageHost shadow collects
 * each WebView given markup, and loadBanner finishes that page and waits for onAdLoaded. All tests
 * share the companion's stub, so setUp clears its recorded requests and the page list rather than
 * restarting it.
 */
package ru.melrivio.ads.banner.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ru.melrivio.Ads
import ru.melrivio.R
import ru.melrivio.WebBannerAd
import ru.melrivio.ads.banner.BannerAdEventListener
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.ads.common.ImpressionData
import stubs.AdExchangeStub

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BannerPageHost::class])
class BannerAdViewTest {
    /**
     * Listener callbacks in arrival order; tests compare the whole list, so an extra or repeated
     * callback fails them.
     */
    private val heard = mutableListOf<String>()
    private val request = AdRequest.Builder(7).build()
    private lateinit var activity: Activity
    private lateinit var view: BannerAdView

    @Before
    fun setUp() {
        // Logging is on because some tests assert on logged messages.
        Ads.loggingEnabled = true
        Ads.init(RuntimeEnvironment.getApplication()) {}
        BannerPageHost.pages.clear()
        // The shared stub keeps requests from earlier tests, so they are cleared for the single()
        // check.
        stub.adRequests.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = BannerAdView(activity)
        activity.setContentView(view)
        view.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() { heard += "loaded" }
            override fun onAdClicked() { heard += "clicked" }
            override fun onImpression(impressionData: ImpressionData?) { heard += "impression" }
            override fun onLeftApplication() { heard += "left" }
            override fun onReturnedToApplication() { heard += "returned" }
        })
    }

    /**
     * The size is set before loadAd; a zero side stops the load, as the last test shows.
     */
    private fun loadBanner(): WebView {
        view.setSize(320, 50)
        view.loadAd(request)
        val page = BannerPageHost.finishPage()
        BannerPageHost.idleUntil("onAdLoaded") { "loaded" in heard }
        return page
    }

    /**
     * A minimal WebResourceRequest for calling the WebViewClient directly; mainFrame tells the
     * client whether the whole page or only a resource on it is meant.
     */
    private fun pageRequest(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Reads the object the banner registered on the page as its JavaScript interface, so a test
     * can make the page's calls.
     */
    private fun WebView.script() = shadowOf(this).getJavascriptInterface("BazarADS") as WebBannerAd.JsInterface

    @Test
    fun loadAdPutsTheMarkupInAWebViewInsideTheView() {
        val page = loadBanner()
        val sent = stub.adRequests.single()
        // The request JSON must carry the view's 320x50 size and ask for a banner; the whole
        // request is the failure message.
        assertTrue(sent, listOf("\"width\":320", "\"height\":50", "\"required_ad_type\":\"banner\"").all { it in sent })
        // The markup handed to the WebView must contain the image path for placement 7 at 320x50.
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("/img/7-320x50.png"))
        // The WebView sits in an inner container, so the banner view is its grandparent.
        assertSame(view, page.parent.parent)
        assertEquals(listOf("loaded"), heard)
    }

    @Test
    fun pageImpressionAndLinkReachTheListener() {
        val page = loadBanner()
        page.script().onImpression()
        val landing = stub.baseUrl() + "landing/7"
        // The link's path is the URL-encoded landing address; the test expects the decoded landing
        // URL to be opened.
        val link = pageRequest("https://localhost.com/" + URLEncoder.encode(landing, "UTF-8"), true)
        // true means the WebView does not navigate itself; the link leaves as an ACTION_VIEW
        // intent instead.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(landing, opened.dataString)
        assertEquals(listOf("loaded", "impression", "clicked"), heard)
    }

    @Test
    fun aFailedImageOnThePageStillLoadsButAFailedPageFailsTheBanner() {
        val notFound = WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null)
        // The two banners load one after another, waiting each time until its page is registered,
        // so pages[0] belongs to view and pages[1] to the second banner.
        val pages = listOf(view, BannerAdView(activity)).mapIndexed { index, banner ->
            banner.setSize(320, 50)
            banner.loadAd(request)
            BannerPageHost.idleUntil("the banner page") { BannerPageHost.pages.size > index }
            BannerPageHost.pages[index]
        }
        // A 404 on a resource that is not the main frame must not stop the first banner from
        // loading.
        shadowOf(pages[0]).webViewClient.onReceivedHttpError(pages[0], pageRequest("https://localhost.com/icon.png", false), notFound)
        BannerPageHost.finishPage()
        BannerPageHost.idleUntil("onAdLoaded") { "loaded" in heard }
        // A 404 on the main frame fails the second banner: its WebView is destroyed and detached
        // and the failure is logged.
        shadowOf(pages[1]).webViewClient.onReceivedHttpError(pages[1], pageRequest("https://localhost.com", true), notFound)
        BannerPageHost.finishPage()
        BannerPageHost.idleUntil("the failure") {
            ShadowLog.getLogsForTag("BazarAds").any { it.msg.startsWith("Banner wasn't loaded") }
        }
        assertTrue(shadowOf(pages[1]).wasDestroyCalled())
        assertNull(pages[1].parent)
        // Only view has a listener, so heard holds just its one load.
        assertEquals(listOf("loaded"), heard)
    }

    @Test
    fun hideShowsTheHiddenLabelAndCloseRemovesTheView() {
        val page = loadBanner()
        // The page's ad-choice call opens the info dialog; idling lets it show.
        page.script().onAdChoiceClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.adHideBtn).performClick()
        assertFalse(dialog.isShowing)
        // After hiding, the view's first child is a container holding the hidden label and a close
        // control, and the WebView has been removed.
        val container = view.getChildAt(0) as ViewGroup
        assertNull(page.parent)
        assertEquals(activity.getString(R.string.ad_hidden), (container.getChildAt(0) as TextView).text.toString())
        // The second child closes the banner: the view becomes GONE and the WebView is destroyed.
        container.getChildAt(1).performClick()
        assertEquals(View.GONE, view.visibility)
        assertTrue(shadowOf(page).wasDestroyCalled())
    }

    @Test
    fun sizeZeroAndASecondLoadAreLoggedAndLoadNothing() {
        // A zero width never reaches a WebView and logs two messages.
        view.setSize(0, 50)
        view.loadAd(request)
        assertTrue(BannerPageHost.pages.isEmpty())
        loadBanner()
        // A second loadAd on a loaded view is refused; the sleep and idle give any stray request
        // time to reach the stub before the count of one.
        view.loadAd(request)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, stub.adRequests.size)
        val logged = ShadowLog.getLogsForTag("BazarAds").map { it.msg }
        listOf(
            "width and height must be greater than 0",
            "Banner can't be loaded. Width and height can't be 0.",
            "Banner isn't allowed multiple load. Use destroy() for full reload."
        ).forEach { assertTrue(it, it in logged) }
    }

    /**
     * Nothing in the class stops this server, so every test talks to the same running instance.
     */
    companion object {
        /** One stand-in for the class, started before the SDK first reads its address. */
        val stub = AdExchangeStub().apply {
            start()
            System.setProperty("melrivio.baseUrl", baseUrl())
        }
    }
}
