/*
 * Each loader reports through a callback that receives a Result, so a failure arrives as an
 * exception inside it. Interstitials and the third kind also need a context, and the third kind
 * also needs a format.
 */
package ru.melrivio

import android.content.Context
import ru.melrivio.ads.common.BaseAd

/**
 * Turns mapped ad items into ready ads of each kind; onFinish gets the ads or the error.
 */
interface AdsRepository {
    fun loadNativeAds(ads: List<AdItem>, onFinish: (Result<List<BaseAd>>) -> Unit)

    fun loadInterstitial(ads: List<AdItem>, context: Context, onFinish: (Result<List<BaseAd>>) -> Unit)

    fun loadBuzzoolaAds(ads: List<AdItem>, context: Context, format: Int, onFinish: (Result<List<BaseAd>>) -> Unit)
}
