/*
 * Holds the ad response for one placement: its creatives, mediation entries and response type.
 * Creatives and mediation have no defaults, so decoding fails if either key is missing.
 */
package ru.melrivio.data.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BuzzoolaAd(
    @SerialName("placement_id") val placementId: Int,
    @SerialName("creatives_amount") val adsAmount: Int,
    @SerialName("ad_response_type") val adType: String,
    val creatives: List<BuzzoolaCreative>,
    val mediation: List<Mediator>,
)
