/*
 * Gives shared access to the Android Context, the JSON serializer and Settings.
 */
package ru.melrivio;

import android.content.Context;

import kotlinx.serialization.json.Json;

public interface SdkContext extends BazarMarker {
    Context getContext();

    Json getJson();

    Settings getSettings();
}
