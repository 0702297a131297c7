/*
 * Adapts a Kotlin function to a click listener, and whatever the function returns is discarded.
 */
package views;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ViewExtensions {
    private ViewExtensions() {
    }

    /** Calls the function with the clicked view on each click. */
    public static void onClick(View view, Function1<? super View, ?> handler) {
        view.setOnClickListener(handler::invoke);
    }
}
