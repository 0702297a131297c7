package ru.melrivio.ads.common

import androidx.annotation.Keep

/**
 * Details of a counted impression, handed to the listeners' onImpression/onAdImpression.
 */
@Keep
class ImpressionData
