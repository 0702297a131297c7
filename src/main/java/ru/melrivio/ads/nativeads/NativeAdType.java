/*
 * Lists three kinds of native ad: app, content and media.
 */
package ru.melrivio.ads.nativeads;

import androidx.annotation.Keep;

@Keep
public enum NativeAdType {

    APP,

    CONTENT,

    MEDIA
}
