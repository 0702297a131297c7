/*
 * Checks that the mapper turns a decoded ad response into typed items: native creatives become
 * NativeAdItem, banners become BannerAdItem, and an unknown response type or an incomplete
 * creative yields nothing. map wraps the given creative JSON in a full response and decodes it
 * with the same Json instance the mapper holds. native and banner build complete creatives whose
 * parts a test can swap out through default arguments.
 */
package ru.melrivio

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.melrivio.data.entity.BuzzoolaAd

@RunWith(RobolectricTestRunner::class)
class BuzzoolaAdMapperTest {
    private val mapper = BuzzoolaAdMapper(Json)

    @Before
    fun setUp() = Ads.init(RuntimeEnvironment.getApplication()) {}

    /**
     * creatives_amount comes from the vararg count, so it always matches the length of the
     * creatives array.
     */
    private fun map(type: String, vararg creatives: String) = mapper.mapAds(
        Json.decodeFromString<BuzzoolaAd>(
            """{"placement_id":7,"creatives_amount":${creatives.size},"ad_response_type":"$type",
            "creatives":[${creatives.joinToString(",")}],"mediation":[]}"""
        )
    )

    /**
     * The defaults make a creative that maps; a test replaces image or events to take away one
     * part.
     */
    private fun native(
        image: String = """{"type":"image","value":"http://img/1.png"}""",
        events: String = """"load":["l"],"impression":["i1","i2"],"click":"c"""",
    ) = """{"buzzoola_bid":0.75,"content":{"ad_format":"mobile_native_unit",
        "creative_settings":{"creative_id":5001,"juristic_info":"Legal","adomain":"shop.example"},
        "assets":[{"type":"title","value":"Title"},$image],"event_urls":{$events}}}"""

    /**
     * markup carries its own trailing comma, so passing an empty string removes the field and the
     * JSON stays valid.
     */
    private fun banner(markup: String = """"markup":"<b>ad</b>",""") =
        """{"buzzoola_bid":1.2,"content":{"creative_settings":{"creative_id":7001,"juristic_info":"Legal"},
        $markup"width":320,"height":50}}"""

    @Test
    fun nativeAndBannerCreativesBecomeTheirItems() {
        val native = map("native", native()).single() as NativeAdItem
        assertEquals(5001, native.id)
        assertEquals(0.75, native.bid, 0.0)
        assertEquals("http://img/1.png", native.imageUrl)
        assertEquals("Title", native.title)
        assertEquals("shop.example", native.domain)
        assertEquals(listOf("l"), native.events.load)
        assertEquals(listOf("i1", "i2"), native.events.impression)
        // The single click string in the creative must come back as a one-element list.
        assertEquals(listOf("c"), native.events.click)

        val banner = map("banner", banner()).single() as BannerAdItem
        assertEquals(7001, banner.id)
        assertEquals("<b>ad</b>", banner.html)
        assertEquals(320 to 50, banner.width to banner.height)
        assertEquals("Legal", banner.juristicInfo)
    }

    @Test
    fun anUnknownTypeGivesNoItems() {
        // The response type alone decides the mapping, so even a complete native creative under
        // "video" gives an empty list.
        assertTrue(map("video", native()).isEmpty())
    }

    @Test
    fun aCreativeMissingARequiredFieldIsDropped() {
        // Of three creatives, the first has a logo asset instead of an image and the third has no
        // click URL and empty load and impression lists, so only the middle one maps: size 1.
        val items = map("native", native(image = """{"type":"logo","value":"x"}"""), native(), native(events = """"load":[],"impression":[]"""))
        assertEquals(1, items.size)
        assertTrue(map("banner", banner(markup = "")).isEmpty())
    }
}
