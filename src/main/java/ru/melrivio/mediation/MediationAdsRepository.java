/*
 * Base class for a mediation network's ad loading. Subclasses load banners of a given width and
 * height, interstitials and native ads, and report each result through a callback taking a kotlin
 * Result. createId builds ad identifiers.
 */
package ru.melrivio.mediation;

import android.content.Context;

import androidx.annotation.Keep;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

@Keep
public abstract class MediationAdsRepository {

    public abstract void loadBanner(
            MediationRequest request,
            Context context,
            int width,
            int height,
            Function1<Result<?>, Unit> listener);

    public abstract void loadInterstitial(
            MediationRequest request,
            Context context,
            Function1<Result<?>, Unit> listener);

    public abstract void loadNative(
            MediationRequest request,
            Function1<Result<?>, Unit> listener);

    public final String createId(String mediationKey, int count) {
        Intrinsics.checkNotNullParameter(mediationKey, "mediationKey");
        // For key "k", time 1000 and count 2 this gives "k_1000_2"; ids made in the same
        // millisecond differ only by count.
        return mediationKey + "_" + System.currentTimeMillis() + "_" + count;
    }
}
