/*
 * A Robolectric shadow for WebView that adds each WebView loaded through loadDataWithBaseURL to a
 * shared list after the normal shadow behaviour runs. finishPage takes the oldest recorded page
 * and calls onPageFinished on its WebViewClient, and idleUntil pumps the main looper until a
 * condition holds. pages is static, so tests clear it between runs.
 */
package ru.melrivio.ads.banner.view

import android.os.Looper
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/**
 * The host's part of a banner page under Robolectric, where a WebView loads nothing: it keeps the
 * WebViews given markup, so the host can finish their load and play the page's calls.
 */
@Implements(WebView::class)
class BannerPageHost : ShadowWebView() {
    /**
     * Robolectric injects the real WebView this shadow belongs to.
     */
    @RealObject
    private lateinit var page: WebView

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        // super runs first so ShadowWebView keeps the data, which tests read back as
        // lastLoadDataWithBaseURL.
        pages += page
    }

    companion object {
        val pages = mutableListOf<WebView>()

        /** Runs the main looper until [done], for at most 10 s. */
        fun idleUntil(what: String, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                // check throws IllegalStateException with a message naming what was awaited.
                check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

        /** Waits for the banner's page and finishes its load, as a browser would. */
        fun finishPage(): WebView {
            idleUntil("the banner page") { pages.isNotEmpty() }
            // Pages are finished oldest first; removing the page makes the next call wait for a
            // new one.
            val page = pages.removeAt(0)
            shadowOf(page).webViewClient.onPageFinished(page, "https://localhost.com")
            return page
        }
    }
}
