/*
 * Turns window focus changes on a view into leave and return events on a banner or native ad
 * listener. Each apply wraps the events in a WindowFocusListener, adds it to the view's tree
 * observer and keeps it in one field. remove detaches only the listener stored by the latest apply
 * and clears the field.
 */
package ru.melrivio.util

import android.view.View
import android.view.ViewTreeObserver

import androidx.annotation.Keep

import ru.melrivio.ads.banner.BannerAdEventListener
import ru.melrivio.ads.nativeads.NativeAdEventListener

@Keep
class FocusChangeListener {

    /**
     * Null until apply, and again after remove.
     */
    private var onFocusChanged: ViewTreeObserver.OnWindowFocusChangeListener? = null

    private fun createListener(view: View, callback: (Boolean) -> Unit) {
        onFocusChanged = WindowFocusListener(view, callback)
        view.viewTreeObserver.addOnWindowFocusChangeListener(onFocusChanged)
    }

    fun apply(view: View, listener: BannerAdEventListener?) {
        createListener(view) { focused: Boolean ->
            if (focused) {
                listener?.onReturnedToApplication()
            } else {
                listener?.onLeftApplication()
            }
        }
    }

    fun apply(view: View, listener: NativeAdEventListener?) {
        createListener(view) { focused: Boolean ->
            if (focused) {
                listener?.onReturnedToApplication()
            } else {
                listener?.onLeftApplication()
            }
        }
    }

    fun remove(view: View) {
        // The listener may already have removed itself after focus returned; removing it again
        // leaves the observer as it is.
        view.viewTreeObserver.removeOnWindowFocusChangeListener(onFocusChanged)
        onFocusChanged = null
    }
}
