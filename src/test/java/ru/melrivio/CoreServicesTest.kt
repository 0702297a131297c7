/*
 * Runs the SDK's core services against a local ad exchange stub: init, logging, event URL fetches,
 * analytics, dependency resolution and the advertising id sent with ad requests. setUp starts the
 * stub, points the SDK at it through the melrivio.baseUrl system property, resets the init flag by
 * reflection and initializes again with logging on. Analytics are read back from Robolectric's
 * ShadowLog under the SDK's log tag, and await polls the main looper for results that arrive
 * asynchronously.
 */
package ru.melrivio

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.ads.common.BaseAd
import ru.melrivio.ads.common.EventType
import ru.melrivio.ads.error.AdError
import ru.melrivio.ads.nativeads.NativeAd
import ru.melrivio.ads.nativeads.NativeAdLoader
import ru.melrivio.ads.nativeads.NativeAdsLoadListener
import ru.melrivio.data.entity.Events
import stubs.AdExchangeStub

/** The SDK's services against the ad exchange stand-in: init, event URLs, analytics, advertising id. */
@RunWith(RobolectricTestRunner::class)
class CoreServicesTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own stub.
     */
    private val stub = AdExchangeStub()
    private val sdk = ru.melrivio.ads.Ads.INSTANCE
    private var initialized = false

    @Before
    fun setUp() {
        stub.start()
        // The property is set before init so the SDK picks up the stub's address.
        System.setProperty("melrivio.baseUrl", stub.baseUrl())
        // Ads.init runs once per process; each test starts the SDK afresh on its own application.
        Ads::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        ShadowLog.clear()
        sdk.enableLogging(true)
        // The callback sets initialized, which the first test asserts.
        sdk.init(RuntimeEnvironment.getApplication()) { initialized = true }
    }

    @After
    fun tearDown() {
        System.clearProperty("melrivio.baseUrl")
        stub.stop()
    }

    private fun logs() = ShadowLog.getLogsForTag("BazarAds").map { it.msg }

    /**
     * Idles the main looper up to 400 times with 25 ms sleeps, about ten seconds, and returns the
     * first non-null value; the return inside the inline repeat leaves the function.
     */
    private fun <T : Any> await(value: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** Loads native ads for a placement; returns the ads, or the error. */
    private fun loadNative(placementId: Int): Any {
        var result: Any? = null
        NativeAdLoader(object : NativeAdsLoadListener {
            override fun onAdsFailed(adError: AdError) { result = adError }
            override fun onAdsLoaded(ads: List<NativeAd>) { result = ads }
        }).load(AdRequest.Builder(placementId).build())
        return await { result }
    }

    /**
     * An ad with id "77" and no behaviour of its own, used to fire events directly.
     */
    private fun anAd() = object : BaseAd("77") {}

    @Test
    fun initCallsBackAndLoggingCanBeSwitched() {
        assertTrue(initialized)
        assertTrue(logs().any { it.contains("sdk-init-in_app") })

        sdk.enableLogging(false)
        ShadowLog.clear()
        // With logging off, a close event must leave no log line at all.
        anAd().sendCloseEvent()
        assertEquals(emptyList<String>(), logs())

        sdk.enableLogging(true)
        anAd().sendCloseEvent()
        assertTrue(logs().single().contains("ad-close-in_app"))
    }

    @Test
    fun eventUrlsOfACreativeAreFetchedOnceEach() {
        val base = stub.baseUrl() + "event/"
        val events = Events(listOf(base + "load/5"), listOf(base + "impression/5"), listOf(base + "click/5"))
        val ad = anAd()
        // Every event type is sent twice with the same URLs, yet the assertion below expects each
        // URL fetched exactly once.
        repeat(2) {
            EventType.values().forEach { ad.sendActionEvent(events, it) }
        }
        await { stub.eventHits.takeIf { it.size >= 3 } }
        // After three hits, the extra 200 ms gives any duplicate fetch time to arrive before the
        // exact comparison.
        Thread.sleep(200)
        // Fetches may arrive in any order, so the hits are sorted before comparing.
        assertEquals(listOf("/event/click/5", "/event/impression/5", "/event/load/5"), stub.eventHits.sorted())
    }

    @Test
    fun analyticsEventsCarryTheirParameters() {
        // The load's request and response analytics carry the placement id as adType, 505 here.
        loadNative(505)
        val ad = anAd()
        ad.sendActionEvent(EventType.CLICK)

        val logs = logs()
        assertTrue(logs.toString(), logs.any {
            it.contains("request-get-from_app_to_sdk") && it.contains("adType=505")
        })
        assertTrue(logs.toString(), logs.any {
            it.contains("response-send-from_sdk_to_app") && it.contains("adType=505")
        })
        assertTrue(logs.any { it.contains("ad-click-in_app") && it.contains("id=77") })
    }

    @Test
    fun resolverTakesTheExactReturnTypeNotOneThatStartsWithItsName() {
        val module = object : BazarMarker {
            fun getStringBuilder(): StringBuilder = StringBuilder("builder")
            fun getName(): String = "text"
        }
        // A String lookup must resolve to getName; getStringBuilder returns StringBuilder, whose
        // name begins with "String" and would match a prefix test.
        assertEquals("text", ModuleDependencyResolver(module).resolve<Any>(String::class))
    }

    @Test
    fun advertisingIdIsSentAsIfaAndKept() {
        // Two loads in one process must send the same 36-character ifa made of hex digits and
        // hyphens.
        loadNative(101)
        loadNative(102)

        val ifas = stub.adRequests.map {
            Json.parseToJsonElement(it).jsonObject.getValue("ifa").jsonPrimitive.content
        }
        assertEquals(2, ifas.size)
        assertTrue(ifas[0].matches(Regex("[0-9a-f-]{36}")))
        assertEquals(ifas[0], ifas[1])
    }
}
