/*
 * Groups four lists of event URLs by event kind for JSON (de)serialization.
 */
package ru.melrivio.data.entity

import androidx.annotation.Keep

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key leaves an empty list, while an explicit JSON null yields null.
 */
@Serializable
@Keep
data class Events(
    @SerialName("load") var load: List<String>? = emptyList(),
    @SerialName("impression") var impression: List<String>? = emptyList(),
    @SerialName("click") var click: List<String>? = emptyList(),
    @SerialName("mrc_impression") var mrcImpression: List<String>? = emptyList(),
)
