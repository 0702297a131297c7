package ru.melrivio

import android.content.Context
import ru.melrivio.mediation.AdParams

/**
 * A request for a banner of the given size.
 */
class BannerLoadRequest(
    override val placementId: Int,
    override val adParams: AdParams,
    val width: Int,
    val height: Int,
    val context: Context,
) : AdParamsHolder
