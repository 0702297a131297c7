/*
 * Turns a Buzzoola response into ad items. The response's adType selects native or banner
 * conversion for every creative. Each creative's JSON content is then read field by field into a
 * NativeAdItem or BannerAdItem, and creatives that fail are dropped. Scalar fields are decoded by
 * parse with AnySerializer on the injected Json. Any missing key or wrong type surfaces as an
 * exception, which the converter catches and logs.
 */
package ru.melrivio

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import ru.melrivio.data.entity.BuzzoolaAd
import ru.melrivio.data.entity.BuzzoolaCreative
import ru.melrivio.data.entity.Events

class BuzzoolaAdMapper(private val json: Json) : AdMapper {

    /**
     * An unknown adType yields an empty list even when creatives are present. For a known type,
     * two creatives of which one fails give a one-item list.
     */
    override fun mapAds(response: BuzzoolaAd): List<AdItem> {
        val creatives = response.creatives
        val adType = response.adType

        val adsList = mutableListOf<AdItem?>()
        when (adType) {
            "native" -> creatives.mapTo(adsList) { native ->
                native.toNative()
            }
            "banner" -> creatives.mapTo(adsList) { banner ->
                banner.toBanner()
            }
            else -> {
                AdLogger.logInfo("Unknown ad type")
                return emptyList()
            }
        }
        return adsList.filterNotNull()
    }

    private fun BuzzoolaCreative.toNative(): NativeAdItem? {
        try {
            val contentJson = content
            val creativeSettingsElement = contentJson.jsonObject["creative_settings"] as JsonObject
            val assets = contentJson.jsonObject["assets"] as JsonArray
            val eventUrls = contentJson.jsonObject["event_urls"] as JsonObject
            // Required fields use a hard cast, so a missing key gives null and the cast throws,
            // dropping the creative; fields cast with as?, such as adDomain, fall back to null
            // instead.
            val creativeId = creativeSettingsElement["creative_id"]?.parse() as Int
            val encryptedData = bid
            val adDomain = creativeSettingsElement["adomain"]?.parse() as? String
            val link = creativeSettingsElement["link"]?.parse() as? String
            val adSystemLink = creativeSettingsElement["ad_system_link"]?.parse() as? String
            val assetLogo = assets.findAssetValue("logo")
            // Logo, title, description, age and button may be null, but the image asset is
            // required.
            val assetImage = assets.findAssetValue("image") as String
            val assetTitle = assets.findAssetValue("title")
            val assetDescription = assets.findAssetValue("description")
            val assetAge = assets.findAssetValue("age")
            val assetButton = assets.findAssetValue("button")
            val juristicInfo = creativeSettingsElement["juristic_info"]?.parse() as String
            val adFormat = contentJson.jsonObject["ad_format"]?.parse() as String

            // getValue throws when any of the three event keys is absent, which drops the whole
            // creative.
            val events = Events(
                eventUrls.getStringList("load"),
                eventUrls.getStringList("impression"),
                eventUrls.getStringList("click"),
            )
            return NativeAdItem(
                creativeId,
                encryptedData,
                adDomain,
                link,
                adSystemLink,
                assetLogo,
                assetImage,
                null,
                assetTitle,
                assetDescription,
                assetAge,
                adFormat,
                assetButton,
                juristicInfo,
                events
            )
        } catch (error: Exception) {
            AdLogger.logInfoThrowable(error)
            return null
        }
    }

    private fun JsonArray.findAssetValue(type: String): String? {
        // Returns the value of the first asset whose type matches, or null when none matches; an
        // asset lacking a type or value key makes the cast throw.
        return firstOrNull { (it.jsonObject["type"] as JsonPrimitive).content == type }
            ?.let { (it.jsonObject["value"] as JsonPrimitive).content }
    }

    private fun JsonObject.getStringList(key: String): List<String> {
        return getValue(key).toStringList()
    }

    private fun JsonElement.toStringList():List<String> {
        // Each array element must be a primitive or the cast throws; a single primitive becomes a
        // one-element list, and an object gives an empty list.
        return when(this) {
            is JsonArray -> {
                map { (it as JsonPrimitive).content }
            }
            is JsonPrimitive -> {
                listOf(content)
            }
            else -> {
                return emptyList()
            }
        }
    }
    private fun BuzzoolaCreative.toBanner(): BannerAdItem? {
        try {
            val contentJson = content
            val creativeSettingsElement = contentJson.jsonObject["creative_settings"] as JsonObject
            val creativeId = creativeSettingsElement["creative_id"]?.parse() as Int
            val encryptedData = bid
            // Markup, width, height and juristic info are required; only adDomain is optional for
            // banners.
            val markup = contentJson.jsonObject["markup"]?.parse() as String
            val width = contentJson.jsonObject["width"]?.parse() as Int
            val height = contentJson.jsonObject["height"]?.parse() as Int
            val adDomain = creativeSettingsElement["adomain"]?.parse() as? String
            val juristicInfo = creativeSettingsElement["juristic_info"]?.parse() as String

            return BannerAdItem(
                creativeId,
                encryptedData,
                markup,
                width,
                height,
                adDomain,
                juristicInfo
            )
        } catch (error: Exception) {
            AdLogger.logInfoThrowable(error)
            return null
        }
    }

    /**
     * Decodes the element with AnySerializer, so the runtime type of the result decides whether
     * the callers' casts succeed.
     */
    fun JsonElement.parse(): Any? {
        return json.decodeFromJsonElement(AnySerializer, this)
    }

}
