/*
 * Registers itself as the shared activity and deals a game only when every pile is empty. It then
 * draws the board, starts the ad SDK and begins the first interstitial load. startNewGame shows
 * any loaded interstitial before dealing and then loads another, so at most one interstitial is
 * held at a time. AdLoadListener fills interstitialAd when a load completes.
 */
package com.andreyf.pasians;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.cards.ActivityHolder;
import app.cards.AdLoadListener;
import app.cards.Solitaire;
import kotlin.Unit;
import model.Pile;
import piles.CardPile;
import ru.melrivio.ads.Ads;
import ru.melrivio.ads.common.AdRequest;
import ru.melrivio.ads.interstitial.InterstitialAd;
import ru.melrivio.ads.interstitial.InterstitialLoader;
import ui.CardRules;

/**
 * The game's screen: deals once, shows the board, and shows an interstitial on each new game.
 */
public class MainActivity extends AppCompatActivity {
    /** The ad exchange's placement of the game's interstitial. */
    private static final int INTERSTITIAL_PLACEMENT_ID = 101;

    public static int initMarker;

    /** The loaded interstitial (set by AdLoadListener), shown on the next new game. */
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHolder.activity = this;
        // The piles are static, so if the activity is recreated while cards are still dealt, the
        // game in progress is kept instead of being dealt again.
        if (nothingDealt()) {
            Solitaire.newGame();
        }
        CardRules.refreshBoard(this);
        Ads.INSTANCE.init(this, () -> Unit.INSTANCE);
        loadInterstitial();
    }

    /** Shows the loaded interstitial, if any, and loads the next one; then deals a new game. */
    public void startNewGame() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            // The field is cleared before the next load, so the same ad is never shown twice.
            interstitialAd = null;
            loadInterstitial();
        }
        Solitaire.newGame();
        CardRules.refreshBoard(this);
    }

    private void loadInterstitial() {
        new InterstitialLoader(new AdLoadListener(this)).load(new AdRequest.Builder(INTERSTITIAL_PLACEMENT_ID).build(), this);
    }

    private static boolean nothingDealt() {
        // Counts cards across the stock, waste, foundations and tableau; one card anywhere means a
        // game is already dealt.
        int count = Solitaire.stock.cards.size() + Solitaire.waste.size();
        for (CardPile foundation : Solitaire.foundations) {
            count += foundation.cards.size();
        }
        for (Pile pile : Solitaire.tableau) {
            count += pile.cards.size();
        }
        return count == 0;
    }
}
