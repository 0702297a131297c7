/*
 * Results arrive through the listener; the suspending call itself returns nothing.
 */
package ru.melrivio

/**
 * Runs one ad request and reports the loaded ads, or the error, to the listener.
 */
interface AdsLoaderContract {
    suspend fun <T> exec(params: AdParamsHolder, listener: AdsListener<T>)
}
