/*
 * Three kinds of reported action; renaming a constant changes which accessor is read.
 */
package ru.melrivio.ads.common

import androidx.annotation.Keep

/**
 * An ad's reported actions. BaseAd reads the Events accessors from these names (LOAD -> getLoad).
 */
@Keep
enum class EventType {
    LOAD,
    IMPRESSION,
    CLICK
}
