@file:JvmName("ComponentFactory")

package ru.melrivio

import android.content.Context
import kotlinx.serialization.json.Json
import ru.melrivio.util.extension.Extensions

fun createComponents(): ServiceLocator = object : ServiceLocator {
    override fun getAdsLoader(): AdsLoaderContract =
        AdsLoaderImpl(adSource, adsRepository, adMapper)

    private val internalAdsRepository: AdsRepository = InternalAdsRepository()

    override fun getAdsRepository(): AdsRepository = internalAdsRepository

    override fun getStringHolder(): StringHolder =
        AdvertisingIdStorage(Extensions.get(Context::class) as Context)

    // One holder for the process; no lambda, since the resolver looks services up by return type
    private val activityHolder = ActivityHolder()

    override fun getActivityHolder(): ActivityHolder = activityHolder

    override fun getCipher(): AesCipher =
        AesCipher()

    override fun getTokenSource(): TokenSource =
        AdvertisingIdProvider(Extensions.get(Context::class) as Context, stringHolder, cipher)
    override fun getEventSender(): EventSender =
        SendEventImpl(Extensions.get(BuzzoolaAdsApi::class) as BuzzoolaAdsApi)
    override fun getAdSource(): BuzzoolaAdsRepository =
        BuzzoolaAdsRepositoryImpl(
            Extensions.get(Context::class) as Context,
            Extensions.get(BuzzoolaAdsApi::class) as BuzzoolaAdsApi,
            tokenSource
        )
    override fun getAdMapper(): AdMapper =
        BuzzoolaAdMapper(Extensions.get(Json::class) as Json)
}
