/*
 * A RelativeLayout made from a context alone, with no behaviour of its own.
 */
package widgets;

import android.content.Context;
import android.widget.RelativeLayout;

public class RelativeContainer extends RelativeLayout {
    public RelativeContainer(Context context) {
        super(context);
    }
}
