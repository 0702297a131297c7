/*
 * Models one ad placement for a request body, using kotlinx.serialization with snake_case JSON
 * keys.
 */
package ru.melrivio.data.api.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width and height default to null and may be omitted when building a placement, but adType and
 * both flags must always be given.
 */
@Serializable
data class Placement(
    @SerialName("placement_id") val placementId: Int,
    @SerialName("width") val width: Int? = null,
    @SerialName("height") val height: Int? = null,
    @SerialName("required_ad_type") val adType: String,
    @SerialName("is_rewarded") val isRewarded: Boolean,
    @SerialName("is_instl") val isInterstitial: Boolean,
)
