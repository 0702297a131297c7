/*
 * Colours a frame layout from an image: a palette is built from the given bitmap, and its dominant
 * colour becomes the background and is returned.
 */
package ru.melrivio.ads.nativeads.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import androidx.palette.graphics.Palette

@Keep
public class MediaAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @ColorInt public fun applyBackground(bitmap: Bitmap): Int {
        val palette = Palette.from(bitmap).generate()
        // Falls back to transparent when the palette has no dominant swatch.
        val color = palette.getDominantColor(Color.TRANSPARENT)
        setBackgroundColor(color)
        return color
    }
}
