/*
 * Models a playing card as a rank index and a suit name, created face down. Equality and hashing
 * cover rank, suit and face state together, so turning a card over changes its hash and makes it
 * unequal to its earlier state. toString shows a face-down card as "XXX" and a face-up card as its
 * rank label padded to two characters, then a suit symbol and a trailing space.
 */
package app.cards;

import ranges.StepRange;
import ranges.StepRangeIterator;

public final class Card {
    /**
     * Key into CardConstants.RANK_NAMES, where 0 maps to "A" and 12 to "K".
     */
    public final int rank;
    public boolean faceUp;

    public final String suit;

    public Card(int rank, String suit) {
        this.rank = rank;
        this.suit = suit;
        this.faceUp = false;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        return (((this.suit.hashCode() + (this.rank * 31)) * 31) + (this.faceUp ? 1231 : 1237));
    }

    @Override
    public final String toString() {
        CharSequence rankText;
        if (!this.faceUp) {
            return "XXX";
        }
        StringBuilder sb = new StringBuilder();
        Object rankName = CardConstants.RANK_NAMES.get(Integer.valueOf(this.rank));
        // Pad the rank on the right to two characters
        if (2 <= String.valueOf(rankName).length()) {
            // Two-character labels such as "10" are used whole, so "10" plus a suit needs no
            // padding.
            rankText = String.valueOf(rankName).subSequence(0, String.valueOf(rankName).length());
        } else {
            StringBuilder padded = new StringBuilder(2);
            padded.append((CharSequence) String.valueOf(rankName));
            StepRangeIterator it = new StepRange(1, 2 - String.valueOf(rankName).length(), 1).iterator();
            while (it.hasNext) {
                it.nextInt();
                padded.append(' ');
            }
            rankText = padded;
        }
        sb.append(rankText.toString());
        String suitName = this.suit;
        NullChecks.checkParameter(suitName, "suit");
        // A suit name outside the four known ones prints "Invalid suit" in place of a symbol.
        sb.append(NullChecks.areEqual(suitName, "Diamonds") ? "♦" : NullChecks.areEqual(suitName, "Clubs") ? "♣" : NullChecks.areEqual(suitName, "Hearts") ? "♥" : NullChecks.areEqual(suitName, "Spades") ? "♠" : "Invalid suit").append(' ');
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Card)) {
            return false;
        }
        Card card = (Card) obj;
        // The face state takes part, so the same card face up and face down are not equal.
        if (this.rank != card.rank || !NullChecks.areEqual(this.suit, card.suit) || this.faceUp != card.faceUp) {
            return false;
        }
        return true;
    }
}
