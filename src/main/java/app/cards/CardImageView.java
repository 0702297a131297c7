/*
 * Image view for cards that adds nothing beyond the constructor taking a context and attributes.
 */
package app.cards;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class CardImageView extends AppCompatImageView {
    public CardImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
