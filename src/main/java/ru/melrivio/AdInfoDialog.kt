/*
 * Shows an ad-info dialog as a bottom sheet with legal text, an optional age label and an optional
 * logo, drawn edge to edge behind the system bars. onCreate wires the views, pads the sheet by the
 * bottom system-bar inset, starts the BottomSheetBehavior hidden and then posts a state change to
 * show it. Closing goes through releaseImageAndDismiss, which clears the logo's Glide load before
 * dismissing. That happens when the sheet reports STATE_HIDDEN or when the hide button is clicked.
 */
package ru.melrivio

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior

import ru.melrivio.util.extension.Extensions
import ru.melrivio.util.extension.setOnDebouncedClickListener

import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * data is a Bitmap to show directly or a String for Glide to load. onHide is called only from the
 * hide button, not when the sheet reaches STATE_HIDDEN.
 */
class AdInfoDialog(
    context: Context,
    private val data: Any? = null,
    private val ageText: String? = null,
    private val legalText: String?,
    private val onHide: () -> Unit
) : android.app.Dialog(context, R.style.AddWidgetActivityTheme) {

    /**
     * Glide loads use this context from Ads.getComponent() instead of the dialog, and
     * releaseImageAndDismiss clears them through the same context.
     */
    private val appContext: Context = Ads.getComponent().get(Context::class)

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_info)

        val rootView = findViewById<View>(R.id.rootLayout)
        val legal = findViewById<AppCompatTextView>(R.id.adLegal)
        val logo = findViewById<AppCompatImageView>(R.id.adLogo)
        val age = findViewById<AppCompatTextView>(R.id.adAge)
        val shadow = findViewById<View>(R.id.shadowView)
        val contentView = findViewById<View>(R.id.content)
        val dialogView = findViewById<View>(R.id.dialogView)
        val hide = findViewById<AppCompatButton>(R.id.adHideBtn)


        // Lets the window draw behind the system bars: API 30+ uses setDecorFitsSystemWindows,
        // older levels use FLAG_LAYOUT_NO_LIMITS. The insets listener below keeps the content
        // clear of the bottom bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.setDecorFitsSystemWindows(false)
        } else {
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        // In landscape the sheet gets the fixed pixel width from the companion object; portrait
        // keeps the layout's own width.
        if (contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
           dialogView.updateLayoutParams {
                width = dialogWidth
            }
        }
        // Applies the bottom inset as dialogView's bottom padding, only when it changed, and
        // returns the insets as received.
        window?.decorView?.setOnApplyWindowInsetsListener { _, insets ->
            val bottomInsetsHeight = insets.getBottomInset()
            if (dialogView.paddingBottom != bottomInsetsHeight) {
                dialogView.setPadding(
                    dialogView.paddingLeft,
                    dialogView.paddingTop,
                    dialogView.paddingRight,
                    bottomInsetsHeight
                )
            }
            insets
        }
        // Despite its name, the helper sets the navigation-bar appearance to light, not the status
        // bar's.
        window?.setLightStatusBar(true)

        val onCloseCallback: () -> Unit = { logo.releaseImageAndDismiss() }

        val callback = SheetCallback(shadow, onCloseCallback)

        // The content view must be a direct child of a CoordinatorLayout whose params carry a
        // BottomSheetBehavior; otherwise onCreate throws here.
        val layoutParams = contentView.layoutParams as? CoordinatorLayout.LayoutParams
            ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
        val behavior = layoutParams.behavior as? BottomSheetBehavior<View>
            ?: throw IllegalArgumentException("The view is not associated with BottomSheetBehavior")

        // The sheet starts hidden, and the callback is registered only after that starting state
        // is set.
        behavior.apply {
            state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(callback)
        }

        // Root clicks only change the sheet state; the dialog closes when SheetCallback sees
        // STATE_HIDDEN.
        rootView.setOnClickListener { behavior.collapse() }
        legal.text = legalText
        age.text = ageText
        // A null ageText hides the label, while an empty string still shows it.
        age.visibility = when (ageText) {
            null -> View.GONE
            else -> View.VISIBLE
        }
        logo.isVisible = data != null

        when (data) {
            is Bitmap -> logo.setImageBitmap(data)
            is String -> {
                // The String is the Glide model: decoded as a bitmap, downsampled with FIT_CENTER
                // and cached with DiskCacheStrategy.ALL.
                val request = Glide.with(appContext)
                    .asBitmap()
                    .load(data)
                    .downsample(DownsampleStrategy.FIT_CENTER)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                // Picks the transformation that matches the logo's scale type before loading into it.
                Util.assertMainThread()
                // A scale-type transformation is added only if the request has none and allows
                // one; clone() keeps the base request unchanged.
                val requestOptions =
                    if (!request.isTransformationSet && request.isTransformationAllowed && logo.scaleType != null) {
                        when (logo.scaleType) {
                            ImageView.ScaleType.CENTER_CROP ->
                                request.clone().optionalCenterCrop()
                            ImageView.ScaleType.CENTER_INSIDE ->
                                request.clone().optionalCenterInside()
                            ImageView.ScaleType.FIT_CENTER,
                            ImageView.ScaleType.FIT_START,
                            ImageView.ScaleType.FIT_END ->
                                request.clone().optionalFitCenter()
                            // FIT_XY stretches in the view itself, so the bitmap only needs to fit
                            // inside without cropping.
                            ImageView.ScaleType.FIT_XY ->
                                request.clone().optionalCenterInside()
                            else -> request
                        }
                    } else {
                        request
                    }

                // asBitmap() makes the request's transcode class Bitmap, so the target is a bitmap one.
                val target = BitmapImageViewTarget(logo)
                requestOptions.into(target)
            }
        }

        hide.setOnDebouncedClickListener {
            onHide()
            logo.releaseImageAndDismiss()
        }

        // Posted so expand() runs after the root view is laid out, moving the sheet from its
        // hidden start.
        rootView.post {
            behavior.apply {
                expand()
            }
        }
    }

    private fun BottomSheetBehavior<*>.expand() =
        setState(3)

    private fun BottomSheetBehavior<*>.collapse() =
        setState(5)

    private fun ImageView.releaseImageAndDismiss() {
        Glide.with(appContext).clear(this)
        dismiss()
    }

    /**
     * Bottom inset per API level: systemBars() type on 30+, stable insets on 23–29, system window
     * insets below.
     */
    private fun WindowInsets.getBottomInset(): Int =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> getInsets(WindowInsets.Type.systemBars()).bottom
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> this.stableInsetBottom
            else -> this.systemWindowInsetBottom
        }

    /**
     * Sets the light navigation-bar look through the systemUiVisibility flag on API 26+ and also
     * through WindowInsetsController on 30+; false clears it on both paths.
     */
    @Suppress("SameParameterValue")
    private fun Window.setLightStatusBar(isLight: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decorView.systemUiVisibility =
                decorView.systemUiVisibility.withFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, isLight)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            decorView.windowInsetsController?.setSystemBarsAppearance(
                (if (isLight) WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0),
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            )
        }
    }

    /**
     * Sets or clears one bit, e.g. 0b0001.withFlag(0b0100, true) gives 0b0101 and
     * 0b0101.withFlag(0b0100, false) gives 0b0001.
     */
    private fun Int.withFlag(flag: Int, set: Boolean) =
        if (set) or(flag) else and(flag.inv())

    class SheetCallback(
        private val shadow: View,
        private val onCloseDialogCallback: () -> Unit
    ) : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(view: View, slideOffset: Float) {
            // Alpha is slideOffset + 1. The offset runs from -1 when hidden to 0 when collapsed,
            // so -1 gives 0 and -0.5 gives 0.5, and a NaN offset gives 1.
            shadow.alpha = (if (slideOffset.isNaN()) alphaTransparent else slideOffset) + alphaOpaque
        }

        override fun onStateChanged(view: View, newState: Int) {
            // Reaching STATE_HIDDEN runs the close callback, which clears the logo and dismisses
            // the dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                onCloseDialogCallback.invoke()
            }
        }
    }

    private companion object {
        const val alphaTransparent = 0f
        const val alphaOpaque = 1f
        val dialogWidth = Extensions.getToPx(360)
    }
}
