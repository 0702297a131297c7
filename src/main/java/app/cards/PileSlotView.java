/*
 * Image view that shows the pile slot drawable, keeps the pile index it stands for, and passes
 * clicks to a MixedCallbacks handler built from 0 and this view.
 */
package app.cards;

import ui.ViewUtils;

import android.content.Context;

import com.andreyf.pasians.R;

import androidx.appcompat.widget.AppCompatImageView;

public final class PileSlotView extends AppCompatImageView {
    public final int pileIndex;

    public PileSlotView(Context context, int pileIndex) {
        super(context, null);
        this.pileIndex = pileIndex;
        setImageResource(R.drawable.pile_slot);
        ViewUtils.setClickHandler(this, new MixedCallbacks(0, this));
    }
}
