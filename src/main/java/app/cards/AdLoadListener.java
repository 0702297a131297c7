/*
 * Handles interstitial ad load results for the main activity. A failure only logs the error
 * message. A success logs an event and stores the ad in the activity's interstitialAd field,
 * replacing any ad stored there before.
 */
package app.cards;

import com.andreyf.pasians.MainActivity;

import logging.LogHolder;
import logtree.LogTree;

import ru.melrivio.ads.error.AdError;
import ru.melrivio.ads.interstitial.InterstitialAd;
import ru.melrivio.ads.interstitial.InterstitialAdLoadListener;

public final class AdLoadListener implements InterstitialAdLoadListener {
    /**
     * Activity that receives each loaded ad.
     */
    public final MainActivity activity;

    public AdLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAdFailedToLoad(AdError adError) {
        NullChecks.checkParameter(adError, "error");
        LogHolder.TREE.getClass();
        LogTree.logError(new Object[]{adError.getMessage()});
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        NullChecks.checkParameter(interstitialAd, "ad");
        LogHolder.TREE.getClass();
        LogTree.logEvent(new Object[0]);
        this.activity.interstitialAd = interstitialAd;
    }
}
