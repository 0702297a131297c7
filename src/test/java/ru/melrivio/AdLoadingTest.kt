/*
 * Sends ad requests through the public native and interstitial loaders to an AdExchangeStub
 * server. It then reads back the JSON request bodies the server recorded and the results the
 * listeners got. Each test starts its own server, sets the base URL property before Ads.init, and
 * stops the server afterwards. Loads answer asynchronously, so await polls until a listener has
 * stored something.
 */
package ru.melrivio

import android.app.Activity
import android.location.Location
import android.os.Looper
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.ads.error.AdError
import ru.melrivio.ads.interstitial.InterstitialAd
import ru.melrivio.ads.interstitial.InterstitialAdLoadListener
import ru.melrivio.ads.interstitial.InterstitialLoader
import ru.melrivio.ads.nativeads.NativeAd
import ru.melrivio.ads.nativeads.NativeAdLoader
import ru.melrivio.ads.nativeads.NativeAdsLoadListener
import stubs.AdExchangeStub

/** Ad requests through the public loaders against the stand-in ad exchange. */
@RunWith(RobolectricTestRunner::class)
class AdLoadingTest {
    private val stub = AdExchangeStub()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        stub.start()
        System.setProperty("melrivio.baseUrl", stub.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Ads.init runs after the property is set, and its callback is not needed here.
        Ads.init(activity) {}
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Returns the first non-null value read. Each round advances the main looper 20 ms for posted
     * callbacks and sleeps 20 ms of real time for work on other threads. After 10 seconds, check
     * fails with an IllegalStateException.
     */
    private fun <T : Any> await(read: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            read()?.let { return it }
            check(System.currentTimeMillis() < end) { "no answer from the loader" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Either callback stores its argument, so the result is a List of NativeAd on success or an
     * AdError on failure.
     */
    private fun loadNative(request: AdRequest): Any {
        var result: Any? = null
        NativeAdLoader(object : NativeAdsLoadListener {
            override fun onAdsFailed(adError: AdError) { result = adError }
            override fun onAdsLoaded(ads: List<NativeAd>) { result = ads }
        }).load(request)
        return await { result }
    }

    private fun lastRequest(): JsonObject = Json.parseToJsonElement(stub.adRequests.last()).jsonObject

    /**
     * Reads a primitive's content, so numbers and booleans come back as text such as "101" or
     * "false".
     */
    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    @Test
    fun nativeRequestCarriesItsFieldsAndItsAnswerBecomesAds() {
        // The coordinates must come back unchanged as the request's latitude and longitude text.
        val location = Location("test").apply { latitude = 55.75; longitude = 37.62 }
        val ads = loadNative(AdRequest.Builder(101).setLocation(location).build()) as List<*>

        val request = lastRequest()
        val placement = request.getValue("placements").jsonArray.single().jsonObject
        assertEquals("101", placement.text("placement_id"))
        assertEquals("native", placement.text("required_ad_type"))
        assertEquals("false", placement.text("is_instl"))
        // A native placement carries no width.
        assertFalse(placement.containsKey("width"))
        assertEquals(activity.packageName, request.text("bundle"))
        assertEquals("55.75", request.text("latitude"))
        assertEquals("37.62", request.text("longitude"))
        assertEquals("android", request.text("os_name"))
        assertTrue(request.text("ifa").isNotEmpty())

        val ad = ads.single() as NativeAd
        // The server titles its answer after the placement id.
        assertEquals("Native ad 101", ad.assets.title)
    }

    @Test
    fun interstitialIsRequestedAsNativeInterstitialWithoutALocation() {
        var loaded: InterstitialAd? = null
        InterstitialLoader(object : InterstitialAdLoadListener {
            override fun onAdLoaded(ad: InterstitialAd) { loaded = ad }
            override fun onAdFailedToLoad(adError: AdError) = throw AssertionError(adError.message)
        }).load(AdRequest.Builder(202).build(), activity)
        await { loaded }

        val request = lastRequest()
        val placement = request.getValue("placements").jsonArray.single().jsonObject
        assertEquals("202", placement.text("placement_id"))
        assertEquals("native", placement.text("required_ad_type"))
        assertEquals("true", placement.text("is_instl"))
        // A missing location is left out, not sent as the text "null".
        assertFalse(request.containsKey("latitude"))
        assertFalse(request.containsKey("longitude"))
    }

    @Test
    fun failuresReachTheListenerAsAdErrors() {
        stub.noAds = true
        assertTrue(loadNative(AdRequest.Builder(101).build()) is AdError.NoAds)

        // noAds is reset first so the 503 status is what the next load meets.
        stub.noAds = false
        stub.status = 503
        val responseError = loadNative(AdRequest.Builder(101).build()) as AdError.ResponseError
        assertEquals(503, responseError.code)

        // With the server stopped the connection itself fails, which must surface as a
        // NetworkError.
        stub.stop()
        assertTrue(loadNative(AdRequest.Builder(101).build()) is AdError.NetworkError)
    }
}
