/*
 * Hooks for following an attached Activity's lifecycle and configuration changes, plus an
 * active-state query.
 */
package ru.melrivio;

import android.app.Activity;
import android.content.res.Configuration;

public interface ActivityCallbacks {
    void attachActivity(Activity activity);

    boolean isActive();

    void onConfigurationChanged(Configuration configuration);

    void onPause();

    void onResume();

    void onStop();
}
