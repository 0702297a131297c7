/*
 * Builds one ad request from the load parameters and device details, sends it to the ads API and
 * returns the first ad in the response. getAds collects the placement, app package, optional
 * location, carrier name, connection type, advertising id, manufacturer, device name and OS
 * version into a BuzzoolaAdRequest. The HTTP call runs on Dispatchers.IO inside runCatching. load
 * then narrows the list result to a single ad.
 */
package ru.melrivio

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.melrivio.data.api.model.request.BuzzoolaAdRequest
import ru.melrivio.data.api.model.request.Placement
import ru.melrivio.data.entity.BuzzoolaAd
import ru.melrivio.data.entity.BuzzoolaAds

internal class BuzzoolaAdsRepositoryImpl(
    private val context: Context,
    private val buzzoolaAdsApi: BuzzoolaAdsApi,
    private val getSafeAdvertisingId: TokenSource
) : BuzzoolaAdsRepository {

    /**
     * mapCatching turns an empty ads list into a failed Result, because first() throws
     * NoSuchElementException, instead of letting it escape.
     */
    override suspend fun load(adParams: AdParamsHolder): Result<BuzzoolaAd> =
        getAds(adParams).mapCatching {
            it.ads.first()
        }

    private suspend fun getAds(adParams: AdParamsHolder): Result<BuzzoolaAds> {
        val placementId = adParams.placementId
        // Width and height are set only for BannerLoadRequest and are null for the other request
        // types.
        val width = (adParams as? BannerLoadRequest)?.width
        val height = (adParams as? BannerLoadRequest)?.height
        val type = getAdType(adParams)
        val placements =
            listOf(Placement(placementId, width, height, type, false, adParams is InterstitialLoadRequest))
        val bundle = context.packageName
        val lat = adParams.adParams.location?.latitude?.toString()
        val lon = adParams.adParams.location?.longitude?.toString()
        val operator = getCarrierName()
        val connection = getNetworkType()
        val ifa = getSafeAdvertisingId.fetchToken()
        val make = Build.MANUFACTURER.lowercase(Locale.ROOT)
        val model = getDeviceName()
        val os = PLATFORM_ANDROID
        val osv = Build.VERSION.RELEASE
        val request = BuzzoolaAdRequest(placements, bundle, lat, lon, operator, connection, ifa, make, model, os, osv, null)
        // Any exception from requestAds is captured by runCatching, so a network error reaches
        // load as a failure.
        return withContext(Dispatchers.IO) { runCatching { buzzoolaAdsApi.requestAds(request) }.unwrapResponse() }
    }

    /**
     * Interstitial and native requests both map to "native". This runs outside runCatching, so an
     * unmatched subtype's exception propagates straight out of load.
     */
    private fun getAdType(adParams: AdParamsHolder) = when (adParams) {
        is BannerLoadRequest -> "banner"

        is InterstitialLoadRequest,
        is NativeLoadRequest,
        -> "native"

        else -> throw NoWhenBranchMatchedException()
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The check is case-sensitive. For example, manufacturer "Google" with model "Pixel 7"
        // gives "Google Pixel 7", while a model that already begins with "Google" is returned
        // unchanged.
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    /**
     * Returns null when the state is unknown, which happens only if the API 23+ lookup throws.
     * With no active network, caps or info is null, the flag becomes false and the result is
     * "mobile".
     */
    private fun getNetworkType(): String? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnectedWifi: Boolean? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We are running on api 23+
            try {
                val caps = cm.getNetworkCapabilities(cm.activeNetwork)
                isConnectedWifi = caps != null && caps.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                )
            } catch (ignored: Exception) {
                // connection type stays unknown
            }
        } else {
            val info = cm.activeNetworkInfo
            isConnectedWifi = info != null && info.type == ConnectivityManager.TYPE_WIFI
        }
        return when (isConnectedWifi) {
            null -> null
            true -> NETWORK_WIFI

            false -> NETWORK_MOBILE
        }
    }

    private fun getCarrierName(): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // An empty operator name is reported as null rather than as an empty string.
        return telephonyManager.networkOperatorName.takeIf { it.isNotEmpty() }
    }

    private companion object {

        const val PLATFORM_ANDROID = "android"

        const val NETWORK_WIFI = "wi-fi"
        const val NETWORK_MOBILE = "mobile"
    }
}
