/*
 * Both methods join their arguments as Arrays.toString does, for example "[a, 1]", and log the
 * result under one fixed tag: errors at error level, events at info level.
 */
package logtree;

import android.util.Log;

import java.util.Arrays;

/**
 * A thin log over android.util.Log.
 */
public final class LogTree {
    private static final String TAG = "Pasians";

    public static void logError(Object... args) {
        Log.e(TAG, Arrays.toString(args));
    }

    public static void logEvent(Object... args) {
        Log.i(TAG, Arrays.toString(args));
    }
}
