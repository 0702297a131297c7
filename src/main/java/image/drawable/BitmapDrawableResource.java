/*
 * Wraps a decoded Drawable as a resource whose behaviour is chosen by an integer kind: kind 0
 * treats it as any drawable, and every other kind treats it as a GifDrawable. prepareForDraw warms
 * the bitmap to be drawn first, getSize estimates its memory, getResourceClass reports its type,
 * and recycle releases GIF frames.
 */
package image.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Kind 0 handles any drawable. Other kinds are cast to GifDrawable in getSize,
 * getResourceClass and recycle, and kind 1 in prepareForDraw too.
 */
public final class BitmapDrawableResource extends DrawableWrapper {

    /**
     * Fixed at construction, so each method picks the same branch for the life of the resource.
     */
    public final int resourceKind;

    @Override
    public final void prepareForDraw() {
        // The default branch covers kind 0 and every kind except 1, so it checks the drawable's
        // type instead of casting; a drawable that is neither bitmap nor GIF is left alone.
        switch (this.resourceKind) {
            default: {
                Drawable drawable = this.drawable;
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmapDrawable.getBitmap().prepareToDraw();
                    return;
                } else {
                    if (drawable instanceof GifDrawable) {
                        ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
                        return;
                    }
                    return;
                }
            }
            case 1: {
                ((GifDrawable) this.drawable).getFirstFrame().prepareToDraw();
                return;
            }
        }

    }

    @Override
    public final int getSize() {
        switch (this.resourceKind) {
            case 0: {
                int i = this.drawable.getIntrinsicWidth();
                int width = i;
                int j = this.drawable.getIntrinsicHeight();
                int height = j;
                // Assumes 4 bytes per pixel, so 100 by 50 gives 20000; Math.max turns a
                // non-positive product, as from an intrinsic size of 0 or -1, into 1.
                int b = Math.max(1, height * width * 4);
                return b;
            }
            default: {
                return ((GifDrawable) this.drawable).getSize();
            }
        }

    }

    @Override
    public final Class getResourceClass() {
        switch (this.resourceKind) {
            case 0: {
                // Reports the drawable's runtime class.
                return this.drawable.getClass();
            }
            default: {
                return GifDrawable.class;
            }
        }

    }

    @Override
    public final void recycle() {
        switch (this.resourceKind) {
            case 0:
                break;
            default: {
                GifDrawable gifDrawable = (GifDrawable) this.drawable;
                // The animation is stopped before recycle releases its frames and buffers.
                gifDrawable.stop();
                gifDrawable.recycle();
                break;
            }
        }
    }

    public BitmapDrawableResource(Drawable drawable, int i) {
        super(drawable);
        this.resourceKind = i;
    }
}
