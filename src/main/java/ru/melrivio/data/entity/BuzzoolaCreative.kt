package ru.melrivio.data.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import N1.m_2

/**
 * Both fields have no default, so JSON missing "content" or "buzzoola_bid" fails to decode.
 */
@Serializable
data class BuzzoolaCreative(
    @SerialName("content") val content: m_2,
    @SerialName("buzzoola_bid") val bid: Double,
)
