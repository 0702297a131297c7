package ru.melrivio.mediation;

import android.content.Context;

import androidx.annotation.Keep;

import callback.ClickAction;

import internal.Checks;

@Keep
public abstract class MediationAdsRepository {

    public abstract void loadBanner(
            MediationRequest request,
            Context context,
            int width,
            int height,
            ClickAction listener);

    public abstract void loadInterstitial(
            MediationRequest request,
            Context context,
            ClickAction listener);

    public abstract void loadNative(
            MediationRequest request,
            ClickAction listener);

    /**
     * Id format is key_millis_count, e.g. "k_<millis>_3"; the same key and count within one
     * millisecond give the same id.
     */
    public final String createId(String mediationKey, int count) {
        Checks.checkParam(mediationKey, "mediationKey");
        return mediationKey + "_" + System.currentTimeMillis() + "_" + count;
    }
}
