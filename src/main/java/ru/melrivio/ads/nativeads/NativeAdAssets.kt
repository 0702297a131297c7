/*
 * Holds the text, rating and image assets of one native ad, and any of them may be null. The
 * seven-argument constructor sets only title, domain, age, description, actionTitle, image and
 * icon. As a data class, it compares and copies by all fourteen fields.
 */
package ru.melrivio.ads.nativeads

import androidx.annotation.Keep

@Keep
data class NativeAdAssets(
    val title: String?,
    val domain: String?,
    val age: String?,
    val description: String?,
    val actionTitle: String?,
    val warning: String?,
    val sponsored: String?,
    val price: String?,
    val rating: Float?,
    val reviewCount: String?,
    val media: NativeAdMedia?,
    val image: NativeAdImage?,
    val icon: NativeAdImage?,
    val favicon: NativeAdImage?
) {
    /**
     * The assets a native item holds; the rest stay null.
     */
    constructor(
        title: String?,
        domain: String?,
        age: String?,
        description: String?,
        actionTitle: String?,
        image: NativeAdImage?,
        icon: NativeAdImage?,
    ) : this(title, domain, age, description, actionTitle, null, null, null, null, null, null, image, icon, null)
}
