/*
 * Loads one interstitial ad through a generic AdsLoader. load packs the request and context into
 * an InterstitialLoadRequest. The result comes back through a listener built in the constructor,
 * which passes the first ad or the error to the optional InterstitialAdLoadListener.
 */
package ru.melrivio.ads.interstitial;

import android.content.Context;

import androidx.annotation.Keep;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import ru.melrivio.AdsListener;
import ru.melrivio.AdsLoader;
import ru.melrivio.InterstitialLoadRequest;
import ru.melrivio.ads.common.AdRequest;
import ru.melrivio.ads.error.AdError;

@Keep
public final class InterstitialLoader {

    private final InterstitialAdLoadListener loadListener;
    private final AdsLoader<InterstitialAd> adsLoader;

    public InterstitialLoader(InterstitialAdLoadListener loadListener) {
        this.loadListener = loadListener;
        // The listener is built once, and its callbacks read loadListener through the outer
        // instance.
        this.adsLoader = new AdsLoader<>(getListener());
    }

    public final void load(AdRequest request, Context context) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(context, "context");
        adsLoader.load(new InterstitialLoadRequest(
                request,
                context
        ));
    }

    private AdsListener<InterstitialAd> getListener() {
        return new AdsListener<InterstitialAd>() {
            @Override
            public void onAdsLoaded(List<? extends InterstitialAd> ads) {
                Intrinsics.checkNotNullParameter(ads, "ads");
                InterstitialAdLoadListener listener = InterstitialLoader.this.loadListener;
                // With no listener, results and errors are dropped.
                if (listener != null) {
                    // Only the first ad is passed on; CollectionsKt.first throws
                    // NoSuchElementException if the list is empty.
                    listener.onAdLoaded((InterstitialAd) CollectionsKt.first(ads));
                }
            }

            @Override
            public void onAdsFailed(AdError adError) {
                Intrinsics.checkNotNullParameter(adError, "adError");
                InterstitialAdLoadListener listener = InterstitialLoader.this.loadListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(adError);
                }
            }
        };
    }
}
