/*
 * Provides view helpers: a click listener that drops repeated clicks within a one-second window,
 * and a TextView setter that shows text or hides the view when the text is null.
 */
package ru.melrivio.util.extension

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import kotlin.jvm.internal.Ref

const val CLICK_INTERVAL_MS = 1000

/**
 * What a debounced click runs, with the clicked view.
 */
internal typealias ClickAction = (View) -> Unit

// Ignores clicks that come within CLICK_INTERVAL_MS of the last handled one.
internal fun View.setOnDebouncedClickListener(listener: ClickAction) {
    // Each call gets its own holder starting at 0, so the first click always passes and views
    // never share a window.
    val lastClickTime = Ref.LongRef()
    setOnClickListener { handleDebouncedClick(lastClickTime, listener, it) }
}

private fun handleDebouncedClick(
    lastClickTime: Ref.LongRef,
    listener: ClickAction,
    view: View
) {
    val currentTime = System.currentTimeMillis()
    val lastTime = lastClickTime.element
    // The comparison is strict, so a click exactly 1000 ms after the last handled one is ignored,
    // and ignored clicks don't restart the window.
    if (currentTime - lastTime > CLICK_INTERVAL_MS) {
        listener.invoke(view)
        lastClickTime.element = currentTime
    }
}

@Keep
internal fun TextView?.setOrHide(text: String?) {
    when {
        this == null -> Unit
        // GONE frees the view's layout space and leaves its old text in place, while a null
        // receiver does nothing.
        text == null -> visibility = View.GONE
        else -> {
            setText(text)
            visibility = View.VISIBLE
        }
    }
}
