/*
 * Abstract ConstraintLayout that implements LayoutContract; its constructor passes null for both
 * arguments.
 */
package widget;

import androidx.constraintlayout.widget.ConstraintLayout;

import layout.LayoutContract;

public abstract class BaseLayout extends ConstraintLayout implements LayoutContract {
    public static final int INITIAL_STATE = 0;
    protected BaseLayout() {
        super(null, null);
    }
}
