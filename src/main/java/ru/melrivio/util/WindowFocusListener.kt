/*
 * Forwards window focus changes to a callback and stops listening after the first regained focus,
 * which is still delivered.
 */
package ru.melrivio.util

import android.view.View
import android.view.ViewTreeObserver

// Detaches itself once the window regains focus.
class WindowFocusListener(private val view: View, private val callback: (Boolean) -> Unit) :
    ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            view.viewTreeObserver.removeOnWindowFocusChangeListener(this)
        }
        callback(hasFocus)
    }
}
