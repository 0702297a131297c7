/*
 * Keeps the whole game in static fields shared by every caller: a stock, a waste list, four suit
 * foundations and seven tableau piles. placeCard tries a card on each foundation, then on each
 * tableau pile through that pile's own tryAdd rule, then on the first empty pile. newGame resets
 * the waste, the foundations and the stock, then deals from the front of the stock into new
 * tableau piles, and isWon reports whether all four foundations hold thirteen cards.
 */
package app.cards;

import collections.CollectionUtils;
import collections.ListUtils;
import model.Pile;
import piles.CardPile;
import rules.CardRules;

import java.util.ArrayList;
import java.util.List;

public final class Solitaire {
    public static final CardPile stock = new CardPile(8);
    public static final ArrayList<Card> waste = new ArrayList();
    public static final CardPile[] foundations;
    public static final Pile[] tableau;

    static {
        String[] redSuits = CardConstants.RED_SUITS;
        // This order, Spades, Hearts, Diamonds, Clubs, is the order placeCard tries the
        // foundations in.
        foundations = new CardPile[]{new CardPile("Spades"), new CardPile("Hearts"), new CardPile("Diamonds"), new CardPile("Clubs")};
        Pile[] pileArr = new Pile[7];
        for (int i = 0; i < 7; i++) {
            pileArr[i] = new Pile(new ArrayList());
        }
        tableau = pileArr;
    }

    public static boolean placeCard(Card card) {
        CardPile[] cardPiles = foundations;
        int length = cardPiles.length;
        int index = 0;
        while (true) {
            int topRank = -1;
            if (index >= length) {
                break;
            }
            CardPile cardPile = cardPiles[index];
            cardPile.getClass();
            NullChecks.checkParameter(card, "card");
            if (((List) cardPile.cards).size() > 0) {
                topRank = ((Card) ListUtils.last((List) cardPile.cards)).rank;
            }
            // An empty foundation gives topRank -1, so only rank 0 can start it; a foundation
            // whose top card has rank 4 accepts only rank 5 of its own suit.
            int nextRank = topRank + 1;
            if (NullChecks.areEqual(card.suit, (String) cardPile.suit) && card.rank == nextRank) {
                ((List) cardPile.cards).add(card);
                return true;
            }
            index++;
        }
        // Second choice: the first tableau pile whose tryAdd accepts a one-card list.
        for (Pile pile : tableau) {
            if (pile.tryAdd(CardRules.cardsOf(new Card[]{card}))) {
                return true;
            }
        }
        // Last choice: the first empty tableau pile takes the card whatever its rank.
        for (Pile pile2 : tableau) {
            ArrayList single = CardRules.cardsOf(new Card[]{card});
            if (pile2.cards.size() == 0) {
                pile2.cards.addAll(single);
                return true;
            }
        }
        // The card fits nowhere and is not added to any pile.
        return false;
    }

    public static void newGame() {
        waste.clear();
        for (CardPile cardPile : foundations) {
            cardPile.clear();
        }
        CardPile stockPile = stock;
        stockPile.clear();
        Pile[] piles = tableau;
        int pileIndex = 0;
        // Pile n receives n + 1 cards from the stock
        for (Pile pile : piles) {
            int count = pileIndex + 1;
            Card[] dealt = new Card[count];
            for (int i = 0; i < count; i++) {
                // remove(0) throws if the stock has run out, so the stock must hold at least 28
                // cards here.
                dealt[i] = (Card) ((List) stockPile.cards).remove(0);
            }
            ArrayList cards = CollectionUtils.arrayListOf(dealt);
            // Each slot gets a new Pile object, so a reference to an earlier Pile no longer
            // reflects the table.
            piles[pileIndex] = new Pile(cards);
            // pileIndex grows by one each pass, so the piles receive 1 to 7 cards, 28 in all.
            pileIndex = count;
        }
    }

    public static boolean isWon() {
        CardPile[] cardPiles = foundations;
        // Checks the count only, so thirteen cards on each foundation count as a win whatever
        // their order.
        return ((List) cardPiles[0].cards).size() == 13 && ((List) cardPiles[1].cards).size() == 13 && ((List) cardPiles[2].cards).size() == 13 && ((List) cardPiles[3].cards).size() == 13;
    }
}
