/*
 * Supplies a version string; NetworkModule exposes one through getVersionProvider.
 */
package ru.melrivio;

public interface VersionProvider {
    String getVersion();
}
