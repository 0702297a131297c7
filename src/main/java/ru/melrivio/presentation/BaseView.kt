/*
 * Frame layout that hosts ad content and tells one registered callback whether it is currently
 * shown. It reports true on attach only when it is visible, false on detach, and the combined
 * visibility whenever it or an ancestor changes. Looking up a child through findView also resets
 * that child for reuse, and clean drops the callback and runs the unregister action stored by the
 * previous clean call.
 */
package ru.melrivio.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep

import kotlin.reflect.KProperty0

import ru.melrivio.R
import ru.melrivio.ads.error.AdException
import ru.melrivio.ads.nativeads.view.MediaAdView

@Keep
open class BaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the shown state; clean clears it, so no events arrive after that until setCallback
     * is called again.
     */
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * Stored by one clean call and run once by the next, so each unregister action fires at most
     * once.
     */
    private var unregister: (() -> Unit)? = null

    // Looks up the view whose id the property holds; a missing view fails only when it is required.
    @Throws(AdException::class)
    fun <T : View> View.findView(id: KProperty0<Int>, isRequired: Boolean = true): T? {
        // Reads the id the property currently holds, so the property's name can appear in the
        // error message.
        val v = this.findViewById<View>(id.get())
        if (v == null) {
            if (isRequired) {
                throw AdException("View for ${id.name} is required")
            }
        } else {
            // Clears listeners, tag, image or text left from earlier use, so the view can be bound
            // again.
            clean(v)
            @Suppress("UNCHECKED_CAST")
            return v as T
        }
        return null
    }

    internal fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
        // When already attached, onAttachedToWindow will not fire for this callback, so the
        // current state is reported right away.
        if (isAttachedToWindow) {
            callback(visibility == View.VISIBLE)
        }
    }

    fun clean(unregister: (() -> Unit)? = null) {
        callback = null
        // The previous action runs before the new one replaces it.
        this.unregister?.let { it() }
        this.unregister = unregister
        setOnClickListener(null)
        findViewById<MediaAdView>(R.id.adMedia)?.let {
            it.setBackgroundResource(0)
            it.removeAllViews()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        callback?.invoke(visibility == View.VISIBLE)
    }

    override fun onDetachedFromWindow() {
        // Reports false before super detaches the view.
        callback?.invoke(false)
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The parameter is changedView's visibility, which may be an ancestor's, so this view's own
        // visibility is checked too.
        callback?.invoke(visibility == View.VISIBLE && this.visibility == View.VISIBLE)
    }

    private fun clean(view: View) {
        view.setOnTouchListener(null)
        view.setOnClickListener(null)
        view.tag = null
        view.visibility = View.VISIBLE
        // Only buttons stay clickable, whatever the layout set.
        view.isClickable = view is Button
        when (view) {
            is ImageView -> view.setImageDrawable(null)
            is TextView -> view.text = null
        }
    }
}
