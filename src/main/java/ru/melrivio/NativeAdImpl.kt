/*
 * Shows one native content ad inside a NativeAdView. bindAd registers teardown, then fills the
 * views from the NativeAdItem, requests the main image and logo, and reports LOAD. When the main
 * image arrives, the bitmaps are applied and impression tracking starts. Clicks report CLICK and
 * open the ad link in a Custom Tab. The info button opens an AdInfoDialog that is tied to the
 * view's window attachment. The dialog, attach listener and impression tracker are shared between
 * these paths, and the clean block resets all three.
 */
package ru.melrivio

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import ru.melrivio.ads.common.BaseAd
import ru.melrivio.ads.common.EventType
import ru.melrivio.ads.error.AdException
import ru.melrivio.ads.nativeads.AdImageListener
import ru.melrivio.ads.nativeads.NativeAd
import ru.melrivio.ads.nativeads.NativeAdAssets
import ru.melrivio.ads.nativeads.NativeAdEventListener
import ru.melrivio.ads.nativeads.NativeAdImage
import ru.melrivio.ads.nativeads.NativeAdType
import ru.melrivio.ads.nativeads.view.MediaAdView
import ru.melrivio.ads.nativeads.view.NativeAdView
import ru.melrivio.util.extension.Extensions
import ru.melrivio.util.extension.setOnDebouncedClickListener
import ru.melrivio.util.extension.setOrHide

internal class NativeAdImpl(
    id: String,
    private val ad: NativeAdItem,
) : BaseAd(id), NativeAd {

    override val type: NativeAdType = NativeAdType.CONTENT

    /**
     * Built once at construction. image always gets an empty NativeAdImage, while icon gets one
     * only when the ad has a logo; loadImages later fills their bitmaps.
     */
    override val assets: NativeAdAssets = buildAssets()

    /**
     * For example, domain "a.ru" and title "Sale" give "a.ru_Sale".
     */
    override val info: String get() = "${assets.domain}_${assets.title}"

    private var eventListener: NativeAdEventListener? = null

    private var imageLoadingListener: AdImageListener? = null

    private var dialog: AdInfoDialog? = null

    private var impressionTracker: ImpressionTracker? = null

    override fun setEventListener(listener: NativeAdEventListener?) {
        eventListener = listener
    }

    override fun setImageLoadingListener(listener: AdImageListener?) {
        imageLoadingListener = listener
    }

    private fun buildAssets(): NativeAdAssets {
        return NativeAdAssets(
            title = ad.title,
            domain = ad.domainValue,
            age = ad.ageValue,
            description = ad.descriptionValue,
            actionTitle = ad.actionButtonValue,
            image = NativeAdImage(),
            icon = if (ad.logo == null) null else NativeAdImage(),
        )
    }

    override fun bindAd(nativeAdView: NativeAdView) {
        // The block handed to clean undoes what a binding sets up. It dismisses the dialog,
        // removes the attach listener, drops the view from focus change tracking and stops the
        // impression timer.
        nativeAdView.clean {
            dialog?.dismiss()
            nativeAdView.removeOnAttachStateChangeListener(onAttachStateChangeListener)
            onAttachStateChangeListener = null
            focusChangeListener.value.remove(nativeAdView)
            impressionTracker?.stopTimer()
            impressionTracker = null
        }
        try {
            fillViews(nativeAdView)
            nativeAdView.visibility = View.VISIBLE
        } catch (e: Exception) {
            // Errors that are not AdException are wrapped, keeping only their message. The view is
            // hidden so that a partly filled layout is never left visible.
            val exception = if (e is AdException) e else AdException(e.message)
            eventListener?.onAdFailed(exception)
            nativeAdView.visibility = View.GONE
        }
    }

    private fun fillViews(adView: NativeAdView) {
        // findView is a member extension of the view, so it needs the view in scope
        with(adView) {
            adView.findView<TextView>(R.id::adTitle)?.setOrHide(ad.title)
            adView.findView<TextView>(R.id::adDomain)?.setOrHide(ad.domainValue)
            adView.findView<TextView>(R.id::adAge)?.setOrHide(ad.ageValue)
            adView.findView<TextView>(R.id::adBadge)?.text =
                adView.context.getString(R.string.ad)
            adView.findView<TextView>(R.id::adActionBtn)?.apply {
                setOrHide(ad.actionButtonValue)
                setOnDebouncedClickListener { onAdClick(context, adView) }
            }
            adView.findView<ImageView>(R.id::adInfo)?.apply {
                val context = context
                setImageDrawable(
                    UiUtils.getDrawable(
                        context,
                        R.drawable.ic_more,
                        false
                    )
                )
                setOnClickListener { showAdDialog(adView) }
            }

            // A new ImageView is created and added to the media view each time the views are
            // filled. It is empty until the main image bitmap is set in onImageDownload.
            val image = ImageView(adView.context).apply {
                with(Extensions) {
                    makeFrameLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                adjustViewBounds = true
            }
            val media = adView.findView<MediaAdView>(R.id::adMedia)
            media?.addView(image)

            // Warning, favicon, price, reviews and rating are not part of a content ad, so those
            // views are hidden.
            adView.findView<TextView>(R.id::adWarning, false)?.visibility = View.GONE
            adView.findView<ImageView>(R.id::adFavicon, false)?.visibility = View.GONE
            adView.findView<TextView>(R.id::adPrice, false)?.visibility = View.GONE
            adView.findView<TextView>(R.id::adReviews, false)?.visibility = View.GONE
            adView.findView<View>(R.id::adRating, false)?.visibility = View.GONE

            adView.findView<TextView>(R.id::adDescription, false)?.setOrHide(ad.descriptionValue)

            val icon = adView.findView<ImageView>(R.id::adIcon, false)?.apply {
                visibility = if (ad.logo == null) View.GONE else View.VISIBLE
            }

            adView.setOnDebouncedClickListener { onAdClick(adView.context, adView) }

            // Success depends only on the main image bitmap. The icon is shown only if its own
            // bitmap also loaded. Impression tracking starts only after the main image is
            // displayed; on failure, onImageLoadFailed is reported and no tracking starts.
            val onImageDownload: () -> Unit = {
                val bitmap = assets.image?.bitmap
                if (bitmap != null) {
                    icon?.let {
                        it.setImageBitmap(assets.icon?.bitmap)
                        it.visibility =
                            if (assets.icon?.bitmap != null) View.VISIBLE else View.GONE
                    }
                    image.setImageBitmap(bitmap)
                    imageLoadingListener?.onImageLoaded(
                        media?.applyBackground(bitmap = bitmap)
                    )
                    startImpressionTracking(adView)
                } else {
                    imageLoadingListener?.onImageLoadFailed()
                }
            }

            // listOfNotNull drops missing values. With an image URL and no logo, only one URL is
            // requested, matching the null icon in assets.
            imageLoader.value.loadImages(
                assets = assets,
                urls = listOfNotNull(
                    *arrayOf(
                        ad.imageUrlValue,
                        ad.logo
                    )
                ),
                onDone = onImageDownload
            )

            // LOAD and onAdLoaded fire as soon as the request is made, before the images finish
            // loading.
            sendActionEvent(ad.eventsValue, EventType.LOAD)
            eventListener?.onAdLoaded()
        }
    }

    /**
     * The listener and the CLICK event go out before the link opens. If the launch fails, the
     * error is only logged and the click is still counted.
     */
    private fun onAdClick(context: Context, view: View) {
        eventListener?.onAdClicked()
        sendActionEvent(ad.eventsValue, EventType.CLICK)
        focusChangeListener.value.apply(view, eventListener)
        try {
            CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(ad.link))
        } catch (e: Exception) {
            AdLogger.logDebug(e)
        }
    }

    private fun showAdDialog(view: View) {
        // While a dialog is showing, a second tap does nothing.
        if (dialog?.isShowing == true) return
        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            // When the ad view leaves its window, this listener removes itself and closes the
            // dialog, so the dialog does not outlive the view.
            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                dialog?.dismiss()
            }
        }
        // If the icon bitmap has not loaded, the dialog receives ad.logo instead.
        val icon = assets.icon?.bitmap ?: ad.logo
        val adInfoDialog = AdInfoDialog(
            context = view.context,
            data = icon,
            ageText = ad.ageValue,
            legalText = ad.juristicInfoValue,
            onHide = {
                sendCloseEvent()
                eventListener?.onCloseAd()
            }
        )
        // Clearing the field on dismiss lets the isShowing check above allow the next dialog.
        adInfoDialog.setOnDismissListener { dialog = null }
        dialog = adInfoDialog
        adInfoDialog.show()
        // Kept in the field so the next dialog and clean remove it.
        view.removeOnAttachStateChangeListener(onAttachStateChangeListener)
        onAttachStateChangeListener = attachListener
        view.addOnAttachStateChangeListener(attachListener)
    }

    private fun startImpressionTracking(adView: NativeAdView) {
        // Tracking is set up only when the ad has an impression event. The timer runs while the
        // view reports itself visible and stops when it is hidden. When the tracker fires, it
        // sends IMPRESSION and calls onImpression with null.
        if (ad.eventsValue.impression != null) {
            impressionTracker = ImpressionTracker(adView) {
                sendActionEvent(ad.eventsValue, EventType.IMPRESSION)
                eventListener?.onImpression(null)
            }
            adView.setCallback { isVisible ->
                if (isVisible) {
                    impressionTracker?.startTimer()
                } else {
                    impressionTracker?.stopTimer()
                }
            }
        }
    }
}
