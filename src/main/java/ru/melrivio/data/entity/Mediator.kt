/*
 * Describes one mediation entry: its key, its placement settings and its event URL lists, all read
 * from JSON.
 */
package ru.melrivio.data.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Mediator(
    @SerialName("mediator_id") val mediatorKey: String,
    @SerialName("mediation_system_settings") val settings: MediatorSettings,
    @SerialName("event_urls") val events: Events,
)
