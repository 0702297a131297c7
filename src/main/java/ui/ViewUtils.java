/*
 * Lets Java callers attach a Kotlin function as a click handler by forwarding to
 * ViewExtensions.onClick.
 */
package ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

import views.ViewExtensions;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setClickHandler(View view, Function1<? super View, ?> handler) {
        ViewExtensions.onClick(view, handler);
    }
}
