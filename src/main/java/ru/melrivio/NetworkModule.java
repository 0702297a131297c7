package ru.melrivio;

import http.HttpClient;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import netconfig.NetworkConfig;

import tls.SecureSocketFactory;

/**
 * Network dependencies for the SDK. The getters that build TLS-backed objects declare the key
 * store and algorithm exceptions.
 */
public interface NetworkModule extends BazarMarker {
    NetworkConfig getConfig();

    /**
     * Creating the client may fail during key store or TLS setup.
     */
    HttpClient getClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;

    SecureSocketFactory getSslSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;

    HeaderMap getHeaders();

    UrlProvider getUrlProvider();

    VersionProvider getVersionProvider();

    AdsApi getAdsApi() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
}
