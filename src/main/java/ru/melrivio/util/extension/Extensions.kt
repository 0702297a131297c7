/*
 * Gathers small helpers: a lookup forwarded to the Ads component, a pixel conversion offered in
 * three forms that all use one formula, and a setter that gives a view centered FrameLayout
 * params.
 */
package ru.melrivio.util.extension

import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import ru.melrivio.Ads
import kotlin.reflect.KClass

@Keep
internal object Extensions {
    inline fun <reified T : Any> get(type: KClass<T>) = Ads.getComponent().get(type)

    /**
     * Multiplies by the system display density and truncates toward zero, so 10 at density 2.75
     * gives 27.5 and then 27.
     */
    fun Int.getToPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * The same conversion, read as a property (`24.toPx`).
     */
    @get:JvmName("toPx")
    val Int.toPx: Int get() = getToPx()

    /**
     * The same conversion, called on the object (`Extensions.getToPx(360)`).
     */
    @JvmName("toPxOf")
    fun getToPx(value: Int) = value.getToPx()

    /**
     * Replaces any existing layout params, so earlier margins or gravity are lost, and returns the
     * receiver so the call can be chained.
     */
    inline fun <T : View> T.makeFrameLayoutParams(
        width: Int = FrameLayout.LayoutParams.MATCH_PARENT,
        height: Int = FrameLayout.LayoutParams.MATCH_PARENT
    ): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply { gravity = Gravity.CENTER }
        return this
    }
}
