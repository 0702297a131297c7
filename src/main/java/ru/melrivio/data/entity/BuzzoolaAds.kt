/*
 * Wraps the list of per-placement ads under a single "ads" JSON key.
 */
package ru.melrivio.data.entity

import kotlinx.serialization.Serializable

@Serializable
data class BuzzoolaAds(val ads: List<BuzzoolaAd>)
