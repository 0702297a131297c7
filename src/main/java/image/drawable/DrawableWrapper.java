/*
 * Holds a non-null Drawable for a Glide resource. get hands out a new drawable built from the
 * constant state when there is one, otherwise the same instance.
 */
package image.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import resource.PreparableResource;

import com.bumptech.glide.util.Preconditions;

public abstract class DrawableWrapper implements Resource, PreparableResource {

    public final Drawable drawable;

    public DrawableWrapper(Drawable drawable) {
        Preconditions.checkNotNull(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    @Override
    public final Object get() {
        Drawable current = this.drawable;
        // A null constant state means no copy can be made, so callers share the wrapped drawable.
        Drawable.ConstantState constantState = current.getConstantState();
        Drawable result;
        if (constantState != null) {
            result = constantState.newDrawable();
        } else {
            result = current;
        }

        return result;
    }
}
