/*
 * The base URL comes from a system property, with a built-in fallback address.
 */
package ru.melrivio;

public final class DefaultUrlProvider implements UrlProvider {
    @Override // ru.melrivio.UrlProvider
    public String getBaseUrl() {
        return System.getProperty("melrivio.baseUrl", "https://exchange.ads.example/sdk/");
    }
}
