/*
 * Draws one tableau pile as a stack of card image views, built from Solitaire.tableau when the
 * view is constructed. Each card view is shifted down by its position in the pile, shows its face
 * or the card back, and gets a StackMoveClickListener holding this pile view and that position.
 * layoutCards removes no existing children, so the views it adds sit after any already present.
 */
package app.cards;

import ui.ViewUtils;

import android.content.Context;

import com.andreyf.pasians.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Iterator;

import rules.CardRules;
import viewdsl.DslInternals;
import widgets.LayoutParamsInit;
import widgets.RelativeContainer;
import widgets.ViewFactories;
import widgets.ViewFactory;

public final class PileView extends RelativeContainer {
    /**
     * Index into Solitaire.tableau; it is assigned before layoutCards runs in the constructor
     * because layoutCards reads it.
     */
    public final int pileIndex;

    public PileView(Context context, int pileIndex) {
        super(context);
        this.pileIndex = pileIndex;
        layoutCards();
    }

    /**
     * Adds one image view per card of tableau pile pileIndex in list order, so later cards are
     * drawn on top and further down. Example: the card at index 2 gets y = 2 × CardRules.dpToPx(context, 25).
     */
    public final void layoutCards() {
        Iterator it = Solitaire.tableau[this.pileIndex].cards.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            // Guards against the position counter wrapping negative after Integer.MAX_VALUE cards.
            if (index < 0) {
                CardRules.throwIndexOverflow();
                throw null;
            }
            Card card = (Card) next;
            ViewFactories.INSTANCE.getClass();
            ViewFactory factory = ViewFactories.IMAGE_VIEW;
            DslInternals.INSTANCE.getClass();
            Context viewContext = DslInternals.contextOf(this);
            DslInternals.prepare(viewContext);
            View view = (View) factory.invoke(viewContext);
            ImageView imageView = (ImageView) view;
            // Each card sits 25 units lower than the one before it
            imageView.setY(CardRules.dpToPx(imageView.getContext(), 25) * index);
            // Face-down cards share the back drawable; only face-up cards look up their own image.
            imageView.setImageResource(card.faceUp ? CardRules.cardDrawable(imageView, card) : R.drawable.card_back);
            // The listener gets the pile view and the card's position, not the Card object.
            ViewUtils.setClickHandler(imageView, new StackMoveClickListener(this, index));
            DslInternals.addChild(this, view);
            Context widthContext = getContext();
            NullChecks.checkExpression(widthContext, "getContext(...)");
            int cardWidth = CardRules.cardWidth(widthContext);
            Context heightContext = getContext();
            NullChecks.checkExpression(heightContext, "getContext(...)");
            // Every card view gets the same width and height from CardRules, both measured with
            // this pile's context.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, CardRules.cardHeight(heightContext));
            LayoutParamsInit.INSTANCE.invoke(layoutParams);
            imageView.setLayoutParams(layoutParams);
            index = nextIndex;
        }
    }
}
