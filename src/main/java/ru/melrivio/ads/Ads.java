/*
 * Public singleton that forwards logging and initialization to ru.melrivio.Ads.INSTANCE.
 */
package ru.melrivio.ads;

import android.content.Context;

import androidx.annotation.Keep;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class Ads {

    
    public static final Ads INSTANCE = new Ads();

    
    public final void enableLogging(boolean enabled) {
        ru.melrivio.Ads.INSTANCE.applyLoggingEnabled(enabled);
    }

    
    public final void init(Context context, Function0<Unit> onInitializationCompleted) {
        // Null arguments throw here before anything is forwarded.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onInitializationCompleted, "onInitializationCompleted");
        ru.melrivio.Ads.INSTANCE.init(context, onInitializationCompleted);
    }

    /**
     * Private, so INSTANCE is the only object.
     */
    private Ads() {

    }
}
