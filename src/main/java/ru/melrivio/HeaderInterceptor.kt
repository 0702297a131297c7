/*
 * header replaces any User-Agent already set instead of adding a second one, and the changed
 * request then continues down the chain.
 */
package ru.melrivio

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the provider's version as the User-Agent of every request.
 */
internal class HeaderInterceptor(private val versionProvider: VersionProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header(UserAgentProvider.USER_AGENT, versionProvider.version)
                .build()
        )
}
