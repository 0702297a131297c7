/*
 * Carries optional ad targeting: location, gender and age, each nullable.
 */
package ru.melrivio.mediation

import android.location.Location

import androidx.annotation.Keep

import ru.melrivio.ads.common.AdRequest

@Keep
data class AdParams(val location: Location?, val gender: AdRequest.Gender?, val age: Int?)
