/*
 * Request types share this holder, so loaders read the placement and its parameters the same way.
 */
package ru.melrivio

import ru.melrivio.mediation.AdParams

/**
 * What every ad request carries: the placement and its targeting parameters.
 */
interface AdParamsHolder {
    val placementId: Int
    val adParams: AdParams
}
