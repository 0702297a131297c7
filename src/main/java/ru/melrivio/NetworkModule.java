/*
 * Dependency surface for HTTP access: supplies the logging and header interceptors, the OkHttp
 * client, the Retrofit instance, the ad API, and the URL and version providers. The client,
 * Retrofit and API getters declare key-management, key-store, algorithm and provider exceptions,
 * so callers must handle or propagate them.
 */
package ru.melrivio;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import retrofit2.Retrofit;

public interface NetworkModule extends BazarMarker {
    HttpLoggingInterceptor getLoggingInterceptor();

    Retrofit getRetrofit() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;

    OkHttpClient getOkHttpClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;

    Interceptor getHeaders();

    UrlProvider getUrlProvider();

    VersionProvider getVersionProvider();

    BuzzoolaAdsApi getAdsApi() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
}
