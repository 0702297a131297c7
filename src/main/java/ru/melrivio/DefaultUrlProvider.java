package ru.melrivio;

/**
 * Returns a fixed base address that ends with a slash.
 */
public final class DefaultUrlProvider implements UrlProvider {
    @Override // ru.melrivio.UrlProvider
    public String getBaseUrl() {
        return "https://exchange.ads.example/sdk/";
    }
}
