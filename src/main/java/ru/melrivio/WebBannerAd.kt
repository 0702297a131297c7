/*
 * Wraps an HTML banner WebView in a FrameLayout and connects it to the app's banner listener.
 * setup reports the load and wires the JavaScript bridge callbacks for impressions and the
 * ad-choice button. It also takes over every link navigation, so targets open in a Custom Tab.
 * Hiding the ad through the info dialog swaps the WebView for a hidden-state message with a close
 * button. destroy tears down the WebView and its focus-change registration.
 */
package ru.melrivio

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import java.net.URLDecoder
import ru.melrivio.ads.banner.BannerAd
import ru.melrivio.ads.banner.BannerAdEventListener
import ru.melrivio.ads.banner.view.BannerAdView
import ru.melrivio.ads.common.BaseAd
import ru.melrivio.ads.common.EventType
import ru.melrivio.util.extension.Extensions
import ru.melrivio.util.extension.setOnDebouncedClickListener

class WebBannerAd(
    id: String,
    private val juristicInfo: String,
    private val infoTag: String?,
    private val bannerView: WebView,
    private val jsInterface: JsInterface
) : BaseAd(id), BannerAd {

    /**
     * Starts as a provider of null, so listener calls made before setEventListener go nowhere;
     * each call reads the current listener.
     */
    private var eventListenerProvider: () -> BannerAdEventListener? = { null }
    private var dialog: AdInfoDialog? = null

    /**
     * The container takes over the WebView's layout params and becomes its parent, and banner
     * returns this container rather than the WebView.
     */
    private val container = FrameLayout(bannerView.context).apply {
        layoutParams = bannerView.layoutParams
        addView(bannerView)
    }

    override val banner: FrameLayout
        get() = container

    /**
     * A null infoTag gives the text null_null.
     */
    override val info: String
        get() = "null_${infoTag}"

    override fun setEventListener(listener: BannerAdEventListener?) {
        eventListenerProvider = {
            listener
        }
    }

    override fun destroy() {
        // Destroys the WebView, then removes it from the shared focus-change listener that is
        // applied on each successful click.
        bannerView.destroy()
        focusChangeListener.value.remove(bannerView)
    }

    override fun setup() {
        eventListenerProvider()?.onAdLoaded()
        sendActionEvent(EventType.LOAD)
        jsInterface.apply {
            // JavascriptInterface methods run off the main thread, so each callback posts its work
            // to the UI thread before it touches listeners or views.
            onImpressionCallback = {
                UiUtils.runOnUiThread {
                    eventListenerProvider()?.onImpression(null)
                    sendActionEvent(EventType.IMPRESSION)
                }
            }
            onChoiceClickCallback = {
                UiUtils.runOnUiThread {
                    // A new dialog opens only when none is showing; clearing the field on dismiss
                    // lets the next tap open one again.
                    if (dialog?.isShowing != true) {
                        // Hiding through the dialog replaces the ad with the hidden state and
                        // sends the close event.
                        dialog = AdInfoDialog(bannerView.context, legalText = juristicInfo) {
                            showHiddenState(bannerView.context)
                            sendCloseEvent()
                        }.apply {
                            setOnDismissListener { dialog = null }
                            show()
                        }
                    }
                }
            }
        }
        bannerView.webViewClient = object : WebViewClient() {
            // Every navigation is intercepted and true is returned, so the WebView itself never
            // leaves the ad page, even when the URL is missing or opening it fails.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                AdLogger.logInfo("Banner. Links: ${request?.url}")
                request?.url?.toString()?.let {
                    var url = it
                    // Decode target URLs wrapped in the local prefix
                    if (url.startsWith("https://localhost.com")) {
                        url = URLDecoder.decode(url.removePrefix("https://localhost.com/"))
                    }
                    AdLogger.logInfo("Banner. Try open $url")
                    // The click listener, focus tracking and CLICK event run only if launchUrl
                    // does not throw; a failure is only logged.
                    try {
                        CustomTabsIntent.Builder().build().launchUrl(bannerView.context, Uri.parse(url))
                        eventListenerProvider()?.onAdClicked()
                        focusChangeListener.value.apply(bannerView, eventListenerProvider())
                        sendActionEvent(EventType.CLICK)
                    } catch (e: Exception) {
                        AdLogger.logInfoThrowable(e)
                    }
                }
                return true
            }
        }
        bannerView.webChromeClient = object : WebChromeClient() {
            // Returning true marks each console message as handled, which keeps page console
            // output out of default logging.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }
        }
    }

    private fun showHiddenState(context: Context) {
        container.setBackgroundColor(ContextCompat.getColor(container.context, R.color.background_light_secondary))

        // The WebView is removed from the container here but not destroyed.
        container.removeView(bannerView)

        val hiddenTextView = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setText(R.string.ad_hidden)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.text_tertiary))
            // Uses the default typeface (null) when the context is restricted.
            setTypeface(
                if (context.isRestricted) null else ResourcesCompat.getFont(
                    context,
                    R.font.tt_fors_medium
                )
            )
        }
        container.addView(hiddenTextView)

        val closeImageView = ImageView(context).apply {
            val size = with(Extensions) { 24.toPx }
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.END or Gravity.TOP
            }
            val padding = with(Extensions) { 4.toPx }
            setPadding(padding, padding, padding, padding)
            cropToPadding = true
            setImageDrawable(
                UiUtils.getDrawable(context, R.drawable.ic_ad_close, true)
            )
            // Destroys and hides the enclosing view only when the container's parent is a
            // BannerAdView; otherwise the tap does nothing.
            setOnDebouncedClickListener {
                (container.parent as? BannerAdView)?.apply {
                    destroy()
                    visibility = View.GONE
                }
            }
        }
        container.addView(closeImageView)
    }

    /**
     * Its annotated methods can be called from page JavaScript once registered with the WebView.
     * Both callbacks do nothing until setup replaces them.
     */
    class JsInterface {

        var onImpressionCallback: () -> Unit = {}
        var onChoiceClickCallback: () -> Unit = {}

        @JavascriptInterface
        fun onImpression() {
            onImpressionCallback()
        }

        @JavascriptInterface
        fun onAdChoiceClick() {
            onChoiceClickCallback()
        }

        companion object {
            const val LOG_TAG = "BazarADS"
        }

    }

}
