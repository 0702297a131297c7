/*
 * Lets a constructor reference create a view from a context; the result is typed Object.
 */
package widgets;

import android.content.Context;

/** Makes one view for a context. */
public interface ViewFactory {
    Object invoke(Context context);
}
