/*
 * Helpers for building views in a parent: read the parent's context, hand a context back
 * unchanged, and append a child after the parent's existing ones.
 */
package viewdsl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class DslInternals {
    public static final DslInternals INSTANCE = new DslInternals();

    private DslInternals() {
    }

    public static Context contextOf(ViewGroup parent) {
        return parent.getContext();
    }

    /** Views need no preparation of their context here. */
    public static Context prepare(Context context) {
        return context;
    }

    public static void addChild(ViewGroup parent, View child) {
        parent.addView(child);
    }
}
