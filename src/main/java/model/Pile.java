/*
 * A tableau pile turns its last card face up when it is built. tryAdd lays a run on it only when
 * the colour alternates and the rank descends by one.
 */
package model;

import java.util.Arrays;
import java.util.List;

import app.cards.Card;
import app.cards.CardConstants;

/**
 * A tableau pile: its last card lies face up.
 */
public final class Pile {
    public final List<Card> cards;

    public Pile(List<Card> cards) {
        this.cards = cards;
        if (!cards.isEmpty()) {
            // Only the top card is turned over; an empty list turns nothing.
            cards.get(cards.size() - 1).faceUp = true;
        }
    }

    /**
     * Appends the run when the top card is of the other colour and one rank higher than the run's
     * first card; an empty pile takes nothing here.
     */
    public boolean tryAdd(List<Card> run) {
        if (cards.isEmpty() || run.isEmpty()) {
            return false;
        }
        Card top = cards.get(cards.size() - 1);
        Card first = run.get(0);
        // For example, a red top card of rank 6 takes a run starting with a black rank 5. A black
        // rank 5 on a black rank 6 is refused, and so is a red rank 4 on the red rank 6.
        if (isRed(top) == isRed(first) || top.rank != first.rank + 1) {
            return false;
        }
        cards.addAll(run);
        return true;
    }

    public boolean accepts(List<Card> run) {
        return tryAdd(run);
    }

    private static boolean isRed(Card card) {
        // Colour depends only on whether the suit is listed in RED_SUITS; any other suit counts as
        // black.
        return Arrays.asList(CardConstants.RED_SUITS).contains(card.suit);
    }
}
