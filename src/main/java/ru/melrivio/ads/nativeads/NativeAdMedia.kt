/*
 * Carries an optional aspectRation value that only code in this module can reassign.
 */
package ru.melrivio.ads.nativeads

import androidx.annotation.Keep

@Keep
class NativeAdMedia(aspectRation: Float? = null) {

    var aspectRation: Float? = aspectRation
        internal set

}
