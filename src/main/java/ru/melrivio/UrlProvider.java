/*
 * Supplies a base URL string, as DefaultUrlProvider does from a system property.
 */
package ru.melrivio;

public interface UrlProvider {
    String getBaseUrl();
}
