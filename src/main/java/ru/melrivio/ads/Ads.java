package ru.melrivio.ads;

import android.content.Context;

import androidx.annotation.Keep;

import callback.InitializationCallback;

import internal.Checks;

@Keep
public final class Ads {

    
    public static final Ads INSTANCE = new Ads();

    
    public final void enableLogging(boolean enabled) {
        ru.melrivio.Ads.Instance.applyLoggingEnabled(enabled);
    }

    
    /**
     * Both arguments are checked before delegating, so a null context or callback fails here and
     * not during initialization.
     */
    public final void init(Context context, InitializationCallback onInitializationCompleted) {
        Checks.checkParam(context, "context");
        Checks.checkParam(onInitializationCompleted, "onInitializationCompleted");
        ru.melrivio.Ads.Instance.init(context, onInitializationCompleted);
    }

    private Ads() {

    }
}
