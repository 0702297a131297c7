/*
 * Turns already-fetched ad items into ad objects and hands each call's result to onFinish once.
 * Banner items are rendered in a WebView with a JavaScript bridge and reported when the page
 * finishes or its main frame fails. Interstitials get their image loaded on an IO coroutine first.
 * Native items are filtered by format and wrapped synchronously.
 */
package ru.melrivio

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.melrivio.ads.common.BaseAd
import ru.melrivio.util.ImageLoader
import ru.melrivio.util.extension.Extensions.makeFrameLayoutParams
import ru.melrivio.util.extension.Extensions.toPx

class InternalAdsRepository() : AdsRepository {

    /**
     * Unit ids are the item id with a fixed prefix, e.g. id 42 gives "buzzoola_42".
     */
    private fun buildUnitId(id: Int) = "buzzoola_$id"

    private fun onLoadError(
        webView: WebView,
        errorCode: Int?,
        description: String?,
        onFinish: (Result<List<BaseAd>>) -> Unit
    ) {
        // The view is destroyed before reporting, so a failed load never hands a view to the
        // caller.
        webView.destroy()
        onFinish(Result.failure(LoadErrorException("Load error: $errorCode - $description")))
    }

    companion object {
        const val NATIVE_FORMAT = "mobile_native_unit"
        const val BUZZOOLA_SOURCE = "buzzoola"
        const val BASE_URL = "https://localhost.com"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadBuzzoolaAds(ads: List<AdItem>,context: Context, format: Int, onFinish: (Result<List<BaseAd>>) -> Unit) {

        // Only the first banner item is used and other items are ignored; with none, the callback
        // gets a failure and no WebView is created.
        val adItem = ads
            .filterIsInstance<BannerAdItem>()
            .firstOrNull() ?: run {
            val message = "No content"
            onFinish(Result.failure(BazarException(message)))
            return
        }

        val webView = WebView(context).makeFrameLayoutParams(
            width = adItem.width.toPx,
            height = adItem.height.toPx
        )
        webView.settings.javaScriptEnabled = true

        val jsInterface = WebBannerAd.JsInterface()
        // The same bridge instance is passed to the ad below, so the page script and the ad share
        // it.
        webView.addJavascriptInterface(jsInterface, "BazarADS")
        // A load reports once: a main-frame error reaches both onReceivedError overrides, and
        // onPageFinished still runs after it.
        var reported = false
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (reported) return
                reported = true
                // The ad keeps the live WebView, which is not destroyed on success.
                val ad = WebBannerAd(buildUnitId(adItem.id), adItem.juristicInfo, adItem.adDomain, webView, jsInterface).also {
                    it.bid = adItem.bid.toString()
                }
                onFinish(Result.success(listOf(ad)))
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                if (reported) return
                reported = true
                onLoadError(webView, errorCode, description ,onFinish)
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError?) {
                // An image, icon or tracker of the page failing doesn't fail the ad.
                if (reported || !req.isForMainFrame) return
                reported = true
                val errorCode = rerr?.errorCode
                val description = rerr?.description?.toString()
                onLoadError(webView, errorCode, description, onFinish)
                super.onReceivedError(view, req, rerr)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
                if (reported || !request.isForMainFrame) return
                reported = true
                onLoadError(webView, errorResponse?.statusCode, errorResponse?.reasonPhrase, onFinish)
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        // A style rule removing the body margin is prepended, so the markup fills the view sized
        // from the item.
        webView.loadDataWithBaseURL(
            BASE_URL,
            """<style type="text/css">
    body {
        margin: 0;
    }
</style>""" + adItem.html,
            "text/html",
            "utf-8",
            null
        )
    }

    override fun loadInterstitial(ads: List<AdItem>, context: Context, onFinish: (Result<List<BaseAd>>) -> Unit) {

        // As with banners, only the first native item is used and an empty match fails at once.
        val adItem = ads
            .filterIsInstance<NativeAdItem>()
            .firstOrNull() ?: run {
            val message = "No content"
            onFinish(Result.failure(BazarException(message)))
            return
        }

        val imageLoader = ImageLoader()
        // onFinish runs on an IO thread, not the main thread, so callers that touch views must
        // switch threads.
        CoroutineScope(Dispatchers.IO).launch {
            val image = imageLoader.loadImage(adItem.getImageUrlValue(), context)
            // Every field is passed back unchanged except the loaded image, so the interstitial
            // gets the item with its image attached.
            val newItem = adItem.copy(adItem.id, adItem.bid, adItem.domain, adItem.link, adItem.systemLink, adItem.logo, adItem.imageUrl, image, adItem.title, adItem.description, adItem.age, adItem.adFormat, adItem.actionButton, adItem.juristicInfo, adItem.events)
            val ad = InterstitialAdImpl(buildUnitId(newItem.id), newItem)
            onFinish(Result.success(listOf(ad)))
        }

    }

    override fun loadNativeAds(ads: List<AdItem>, onFinish: (Result<List<BaseAd>>) -> Unit) {
        val allItems = ads
            .filterIsInstance<NativeAdItem>()
        val nativeItems = allItems
            .filter { it.getAdFormatValue() == NATIVE_FORMAT }


        // Items of other formats are logged, not returned; e.g. 5 native items with 2 of the
        // native format log "Not supported format: 3".
        if (allItems.size > nativeItems.size) {
            AdLogger.logError("Not supported format: ${allItems.size - nativeItems.size}")
        }

        val native = nativeItems.map {
            NativeAdImpl(buildUnitId(it.id), it).also {ad ->
                ad.bid = it.bid.toString()
            }
        }

        // Failure only when no item passed the filter, with a message such as "mobile_native_unit:
        // 0 of 3".
        val result = when {
            native.isNotEmpty() -> Result.success(native)
            else -> Result.failure(BazarException("$NATIVE_FORMAT: ${nativeItems.size} of ${allItems.size}"))
        }
        onFinish(result)
    }
}
