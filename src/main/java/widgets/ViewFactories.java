/*
 * IMAGE_VIEW makes a new plain ImageView each time it is given a context.
 */
package widgets;

import android.widget.ImageView;

public final class ViewFactories {
    public static final ViewFactories INSTANCE = new ViewFactories();
    public static final ViewFactory IMAGE_VIEW = ImageView::new;

    private ViewFactories() {
    }
}
