/*
 * Builds the service locator that wires the SDK's services together. Most getters build a new
 * object on every call. They take the context, API and JSON parser from Extensions and other
 * services from the locator's own getters. Only the ads repository and activity holder are created
 * once per locator and shared by all callers.
 */
@file:JvmName("ComponentFactory")

package ru.melrivio

import android.content.Context
import kotlinx.serialization.json.Json
import ru.melrivio.util.extension.Extensions

fun createComponents(): ServiceLocator = object : ServiceLocator {
    // Each call creates a new loader around the current ad source, repository and mapper.
    override fun getAdsLoader(): AdsLoaderContract =
        AdsLoaderImpl(adSource, adsRepository, adMapper)

    // Created once with the locator, so every caller of getAdsRepository shares one repository's
    // state.
    private val internalAdsRepository: AdsRepository = InternalAdsRepository()

    override fun getAdsRepository(): AdsRepository = internalAdsRepository

    override fun getStringHolder(): StringHolder =
        AdvertisingIdStorage(Extensions.get(Context::class))

    // One holder for the process; no lambda, since the resolver looks services up by return type
    private val activityHolder = ActivityHolder()

    override fun getActivityHolder(): ActivityHolder = activityHolder

    override fun getCipher(): AesCipher =
        AesCipher()

    override fun getTokenSource(): TokenSource =
        AdvertisingIdProvider(Extensions.get(Context::class), stringHolder, cipher)
    override fun getEventSender(): EventSender =
        SendEventImpl(Extensions.get(BuzzoolaAdsApi::class))
    override fun getAdSource(): BuzzoolaAdsRepository =
        BuzzoolaAdsRepositoryImpl(
            Extensions.get(Context::class),
            Extensions.get(BuzzoolaAdsApi::class),
            tokenSource
        )
    override fun getAdMapper(): AdMapper =
        BuzzoolaAdMapper(Extensions.get(Json::class))
}
