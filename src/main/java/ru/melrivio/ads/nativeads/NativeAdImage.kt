/*
 * A bitmap with its width and height; code outside this module can only read them, since the
 * setters are internal.
 */
package ru.melrivio.ads.nativeads

import android.graphics.Bitmap

import androidx.annotation.Keep

@Keep
class NativeAdImage(
    bitmap: Bitmap? = null,
    width: Int = 0,
    height: Int = 0,
) {
    var bitmap: Bitmap? = bitmap
        internal set

    var width: Int = width
        internal set

    var height: Int = height
        internal set
}
