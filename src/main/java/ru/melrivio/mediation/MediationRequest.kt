/*
 * Bundles a request id, its targeting parameters, events and a count into one value.
 */
package ru.melrivio.mediation

import androidx.annotation.Keep

import ru.melrivio.data.entity.Events

@Keep
data class MediationRequest(val id: String, val adParams: AdParams, val events: Events, val count: Int)
