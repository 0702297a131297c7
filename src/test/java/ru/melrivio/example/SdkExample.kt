/*
 * Drives the SDK's public API as an app would, inside Robolectric. run initialises Ads and shows a
 * banner and a native ad in one activity. It then calls the banner page's impression itself, waits
 * for the native impression and taps the native view. main must start it: main starts an
 * AdExchangeStub, sets melrivio.baseUrl and a Robolectric property, runs the class through
 * JUnitCore, stops the server and exits with the result. Progress is printed rather than asserted,
 * so only a thrown error fails the run.
 */
package ru.melrivio.example

import android.app.Activity
import android.widget.LinearLayout
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.melrivio.Ads
import ru.melrivio.R
import ru.melrivio.WebBannerAd
import ru.melrivio.ads.banner.BannerAdEventListener
import ru.melrivio.ads.banner.view.BannerAdView
import ru.melrivio.ads.banner.view.BannerPageHost
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.ads.common.ImpressionData
import ru.melrivio.ads.error.AdError
import ru.melrivio.ads.error.AdException
import ru.melrivio.ads.nativeads.AdImageListener
import ru.melrivio.ads.nativeads.NativeAd
import ru.melrivio.ads.nativeads.NativeAdEventListener
import ru.melrivio.ads.nativeads.NativeAdLoader
import ru.melrivio.ads.nativeads.NativeAdsLoadListener
import ru.melrivio.ads.nativeads.view.NativeAdView
import stubs.AdExchangeStub

/**
 * Example of the SDK's public API, run by README's command: an app initialises Ads, then loads a
 * banner and a native ad into its activity. Robolectric is the device and stubs.AdExchangeStub the
 * ad server; BannerPageHost plays the part of the WebView's browser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BannerPageHost::class])
class SdkExample {

    @Test
    fun run() {
        // This is a different Ads from the imported ru.melrivio.Ads, reached through INSTANCE, and
        // logging is switched on before init.
        ru.melrivio.ads.Ads.INSTANCE.enableLogging(true)
        // Initialised with the application; the activity is built afterwards.
        Ads.init(RuntimeEnvironment.getApplication()) { println("Ads initialised") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A vertical list holds the banner above the native view.
        val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(screen)

        // Banner: size first, then load.
        val banner = BannerAdView(activity)
        screen.addView(banner)
        // Set by onAdLoaded and polled by the wait after finishPage.
        var loaded = false
        banner.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() { loaded = true; println("banner: onAdLoaded") }
            override fun onAdClicked() = println("banner: onAdClicked")
            override fun onImpression(impressionData: ImpressionData?) = println("banner: onImpression($impressionData)")
            override fun onLeftApplication() = println("banner: onLeftApplication")
            override fun onReturnedToApplication() = println("banner: onReturnedToApplication")
        })
        // The stub also answers a banner with 320 by 50 when the request gives no width or height.
        banner.setSize(320, 50)
        banner.loadAd(AdRequest.Builder(101).build())
        // The returned page is read through its WebView shadow, whose interface registered as
        // BazarADS is called directly.
        BannerPageHost.finishPage().let { page ->
            BannerPageHost.idleUntil("the banner") { loaded }
            println("banner: ${page.javaClass.simpleName} in ${banner.javaClass.simpleName}")
            // The page reports that it was seen.
            (shadowOf(page).getJavascriptInterface("BazarADS") as WebBannerAd.JsInterface).onImpression()
        }

        // Native: a NativeAdView whose app:layout_res names the host layout, then load and bind.
        val nativeView = NativeAdView(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.layout_res, "@layout/native_ad_host").build())
        screen.addView(nativeView)
        var seen = false
        // Placement 102, unlike the banner's 101. The first ad gets both listeners before bindAd,
        // and its onImpression sets seen for the later wait.
        NativeAdLoader(object : NativeAdsLoadListener {
            override fun onAdsFailed(adError: AdError) = println("native: onAdsFailed(${adError.message})")
            override fun onAdsLoaded(ads: List<NativeAd>) {
                val ad = ads.first()
                println("native: onAdsLoaded, ${ads.size} ad: \"${ad.assets.title}\" from ${ad.assets.domain}")
                ad.setEventListener(object : NativeAdEventListener {
                    override fun onAdLoaded() = println("native: onAdLoaded")
                    override fun onAdFailed(exception: AdException) = println("native: onAdFailed(${exception.message})")
                    override fun onAdClicked() = println("native: onAdClicked")
                    override fun onImpression(impressionData: ImpressionData?) { seen = true; println("native: onImpression($impressionData)") }
                    override fun onCloseAd() = println("native: onCloseAd")
                    override fun onLeftApplication() = println("native: onLeftApplication")
                    override fun onReturnedToApplication() = println("native: onReturnedToApplication")
                })
                ad.setImageLoadingListener(object : AdImageListener {
                    // A null colour prints as #0.
                    override fun onImageLoaded(dominantColor: Int?) = println("native: onImageLoaded(dominant colour #${Integer.toHexString(dominantColor ?: 0)})")
                    override fun onImageLoadFailed() = println("native: onImageLoadFailed")
                })
                ad.bindAd(nativeView)
            }
        }).load(AdRequest.Builder(102).build())
        // The impression counts after 1 s on screen; a tap then opens the ad's link.
        BannerPageHost.idleUntil("the native impression") { seen }
        nativeView.performClick()
        // nextStartedActivity is null if the tap started nothing, and the safe call then prints
        // null.
        println("native: opened ${shadowOf(activity).nextStartedActivity?.dataString}")

        // Only the banner is destroyed before the test ends.
        banner.destroy()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Set before JUnitCore starts any Robolectric runner, so the run sees it.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val server = AdExchangeStub().apply { start() }
            System.setProperty("melrivio.baseUrl", server.baseUrl())
            // Failures print with their traces, then the server stops and the process exits with 0
            // only if every test passed.
            val result = JUnitCore.runClasses(SdkExample::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
