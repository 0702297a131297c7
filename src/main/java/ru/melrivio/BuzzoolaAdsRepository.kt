/*
 * A failure comes back inside the Result instead of being thrown.
 */
package ru.melrivio

import ru.melrivio.data.entity.BuzzoolaAd

/**
 * Asks the ad server for the ad of one placement.
 */
interface BuzzoolaAdsRepository {
    suspend fun load(adParams: AdParamsHolder): Result<BuzzoolaAd>
}
