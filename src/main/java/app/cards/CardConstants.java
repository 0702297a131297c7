/*
 * Fixed card data: the suit names grouped by colour, and the map from rank index to the label
 * Card.toString prints, running from 0 for "A" through 9 for "10" to 12 for "K".
 */
package app.cards;

import collections.CollectionUtils;
import pairs.KeyValuePair;

import java.util.Map;

public abstract class CardConstants {
    public final static String[] RED_SUITS = {"Hearts", "Diamonds"};
    public final static String[] BLACK_SUITS = {"Spades", "Clubs"};
    public final static Map RANK_NAMES = CollectionUtils.mapOfPairs(
            new KeyValuePair(0, "A"), new KeyValuePair(1, "2"), new KeyValuePair(2, "3"), new KeyValuePair(3, "4"), new KeyValuePair(4, "5"),
            new KeyValuePair(5, "6"), new KeyValuePair(6, "7"), new KeyValuePair(7, "8"), new KeyValuePair(8, "9"), new KeyValuePair(9, "10"),
            new KeyValuePair(10, "J"), new KeyValuePair(11, "Q"), new KeyValuePair(12, "K")
    );
}
