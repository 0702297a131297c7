/*
 * Wraps the placement identifier read from a mediator's settings JSON.
 */
package ru.melrivio.data.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediatorSettings(
    @SerialName("placement_id") val id: String,
)
