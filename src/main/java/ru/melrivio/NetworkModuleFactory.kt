/*
 * provideNetwork returns a NetworkModule whose getters call one another. getAdsApi asks
 * getRetrofit, which takes the base URL from DefaultUrlProvider, the Json from Extensions and a
 * new OkHttpClient. That client adds timeouts, request logging and a HeaderInterceptor, whose
 * version provider reads a Context from Extensions. Nothing is cached, so each call rebuilds the
 * whole chain.
 */
package ru.melrivio

import android.content.Context
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import ru.melrivio.util.extension.Extensions

@OptIn(ExperimentalSerializationApi::class)
fun provideNetwork(): NetworkModule {
    // Each getter builds a new instance, so every getAdsApi call creates its own Retrofit
    // and OkHttpClient.
    return object : NetworkModule {
        override fun getLoggingInterceptor(): HttpLoggingInterceptor {
            return HttpLoggingInterceptor().also { it.level = HttpLoggingInterceptor.Level.BASIC }
        }

        override fun getOkHttpClient(): OkHttpClient {
            val b = OkHttpClient.Builder()

            // Each timeout is TIMEOUT in seconds: SECONDS.toMillis(10) gives 10000 ms, that is,
            // ten seconds.
            b.connectTimeout(SECONDS.toTimeout())
            b.writeTimeout(SECONDS.toTimeout())
            b.readTimeout(SECONDS.toTimeout())
            // Application interceptors run in the order added, so logging sees the request before
            // HeaderInterceptor changes it. BASIC logs only the request and response lines, not
            // headers.
            b.addInterceptor(getLoggingInterceptor())
            b.addInterceptor(getHeaders())
            return b.build()
        }

        override fun getAdsApi(): BuzzoolaAdsApi {
            // Creates a Retrofit proxy for the API interface; each call builds its own client and
            // converter.
            return getRetrofit().create(BuzzoolaAdsApi::class.java)
        }

        override fun getRetrofit(): Retrofit {
            val builder = Retrofit.Builder()
                .baseUrl(getUrlProvider().getBaseUrl())
            // The converter serialises request and response bodies with the Json that
            // Extensions.get returns, read again on every call.
            val json = Extensions.get(Json::class)
            return builder
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .client(getOkHttpClient())
                .build()
        }

        override fun getVersionProvider(): VersionProvider {
            return UserAgentProvider(Extensions.get(Context::class))
        }

        override fun getUrlProvider(): UrlProvider {
            return DefaultUrlProvider()
        }

        override fun getHeaders(): HeaderInterceptor {
            return HeaderInterceptor(getVersionProvider())
        }

    }
}

/**
 * Counts units of whichever TimeUnit toTimeout is called on, so with SECONDS it means ten seconds.
 */
private const val TIMEOUT = 10L

/**
 * The connect, write and read timeout: TIMEOUT in this unit.
 */
private fun TimeUnit.toTimeout(): Duration = Duration.ofMillis(toMillis(TIMEOUT))
