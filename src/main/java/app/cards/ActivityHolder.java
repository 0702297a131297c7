/*
 * Keeps the current activity in a static field, so code that holds no context can reach it.
 */
package app.cards;

import android.app.Activity;

/**
 * The game's activity, set by MainActivity.onCreate; moves refresh its board and show its dialogs.
 */
public final class ActivityHolder {
    public static Activity activity;

    private ActivityHolder() {
    }
}
