/*
 * The secondary constructor copies the placement and parameters from the public AdRequest, so a
 * request built with AdRequest.Builder can be passed straight in.
 */
package ru.melrivio

import android.content.Context
import ru.melrivio.ads.common.AdRequest
import ru.melrivio.mediation.AdParams

/**
 * A request for an interstitial ad; the context shows the ad later.
 */
class InterstitialLoadRequest(
    override val placementId: Int,
    override val adParams: AdParams,
    val context: Context,
) : AdParamsHolder {

    constructor(request: AdRequest, context: Context) : this(request.placementId, request.adParams, context)
}
