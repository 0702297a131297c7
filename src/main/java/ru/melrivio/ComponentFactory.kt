@file:JvmName("ComponentFactory")

package ru.melrivio

import android.content.Context
import ru.melrivio.util.extension.Extensions

fun createComponents(): ServiceLocator = object : ServiceLocator {
    override val storage: AdsLoaderContract
        get() = AdsLoaderImpl(orientationParser, analytics, adMapper)

    override val analytics: AdsRepository = InternalAdsRepository()

    override val stringHolder: StringHolder
        get() = AdvertisingIdStorage(Extensions.get(Context::class) as Context)

    override val activityHolder by lazy { ActivityHolder() }

    override val imageLoader
        get() = AesCipher()

    override val tokenSource
        get() = AdvertisingIdProvider(Extensions.get(Context::class) as Context, stringHolder, imageLoader)
    override val viewFactory
        get() = SendEventImpl(Extensions.get(RemoteAdsApi::class) as RemoteAdsApi)
    override val orientationParser
        get() = RemoteAdsRepositoryImpl(
            Extensions.get(Context::class) as Context,
            Extensions.get(RemoteAdsApi::class) as RemoteAdsApi,
            tokenSource
        )
    override val adMapper
        get() = RemoteAdMapper(Extensions.get(N1.c_2::class) as N1.c_2)
}
