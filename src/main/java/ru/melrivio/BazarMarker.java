/*
 * Empty marker interface; NetworkModule, SdkContext and ServiceLocator extend it.
 */
package ru.melrivio;

public interface BazarMarker {
}
