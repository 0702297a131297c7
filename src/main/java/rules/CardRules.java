/*
 * Static helpers for cards: growable ArrayLists of cards, a drawable found by a name built from
 * the suit and rank, and card sizes converted from fixed dp values to pixels for the screen's
 * density.
 */
package rules;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;

import app.cards.Card;
import collections.CollectionUtils;

/**
 * Card lists, card drawables and card sizes for the Java side of the game.
 */
public final class CardRules {
    private static final int CARD_WIDTH_DP = 38;
    private static final int CARD_HEIGHT_DP = 54;

    private CardRules() {
    }

    public static ArrayList cardsOf(Card... cards) {
        // The cast passes the array itself as the varargs, so each card becomes one element.
        return CollectionUtils.arrayListOf((Object[]) cards);
    }

    public static void throwIndexOverflow() {
        // Always throws; callers decide when an index has overflowed.
        throw new ArithmeticException("Index overflow has happened.");
    }

    /** The face of a card: drawable card_<suit>_<rank>, e.g. card_hearts_0 for the ace of hearts. */
    public static int cardDrawable(ImageView view, Card card) {
        Context context = view.getContext();
        String name = "card_" + card.suit.toLowerCase(Locale.ROOT) + "_" + card.rank;
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 38 dp at density 2.625 gives 99.75, which rounds to 100 px, whereas
        // truncating would give 99.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int cardWidth(Context context) {
        return dpToPx(context, CARD_WIDTH_DP);
    }

    public static int cardHeight(Context context) {
        return dpToPx(context, CARD_HEIGHT_DP);
    }
}
