/*
 * Holds a serializable ad creative with a numeric bid, keeping its content as raw, untyped JSON.
 */
package ru.melrivio.data.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import kotlinx.serialization.json.JsonElement

@Serializable
data class BuzzoolaCreative(
    @SerialName("content") val content: JsonElement,
    @SerialName("buzzoola_bid") val bid: Double,
)
