package ru.melrivio;

import android.content.Context;

import json.JsonConverter;

/**
 * Gives SDK parts the Android context, JSON converter and settings.
 */
public interface SdkContext extends BazarMarker {
    Context getContext();

    JsonConverter getJson();

    Settings getSettings();
}
