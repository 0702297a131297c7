/*
 * One class serves as both the stock and the foundations, told apart by a null suit. clear refills
 * only the stock and leaves a foundation empty.
 */
package piles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cards.Card;

/**
 * The stock (no suit) or a foundation of one suit.
 */
public final class CardPile {
    private static final String[] SUITS = {"Spades", "Hearts", "Diamonds", "Clubs"};

    public List<Card> cards = new ArrayList<>();
    public final String suit;

    /** A foundation of the given suit. */
    public CardPile(String suit) {
        this.suit = suit;
    }

    /** The stock; the argument carries no value of its own. */
    public CardPile(int mask) {
        this.suit = null;
    }

    /** A foundation is emptied; the stock is refilled with a new shuffled deck, face down. */
    public void clear() {
        // A new list replaces the old one, so a list reference a caller still holds keeps its
        // cards.
        cards = new ArrayList<>();
        if (suit == null) {
            for (String deckSuit : SUITS) {
                // Four suits times thirteen ranks, 0 through 12, make 52 cards.
                for (int rank = 0; rank < 13; rank++) {
                    cards.add(new Card(rank, deckSuit));
                }
            }
            Collections.shuffle(cards);
        }
    }
}
