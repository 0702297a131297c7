/*
 * Glide Resource that wraps one payload and switches on an int type tag: 0 is a Bitmap, 1 a byte
 * array and 2 an AnimatedImageDrawable, while 3 (set by the File constructor) takes the default
 * branches. getSize, getResourceClass, recycle and get cast the payload by that tag, so the tag
 * passed to the two-argument constructor must match the payload's real class or a
 * ClassCastException follows.
 */
package app.imagedecode;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Util;

import java.io.File;

import com.bumptech.glide.util.Preconditions;

public final class ResourceHolder implements Resource {
    public final int type;
    public final Object payload;

    /**
     * This constructor does no null check, unlike the File and byte-array constructors.
     */
    public ResourceHolder(int type, Object data) {
        this.type = type;
        this.payload = data;
    }

    @Override
    public final int getSize() {
        int type = this.type;
        Object data = this.payload;
        switch (type) {
            case 0:
                return Util.getBitmapByteSize((Bitmap) data);
            case 1:
                return ((byte[]) data).length;
            case 2:
                AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) data;
                // Estimate for an animated drawable: bytes per ARGB_8888 pixel times width times
                // height, doubled; a 100x50 drawable gives 4 * 5000 * 2 = 40000.
                return Util.getBytesPerPixel(Bitmap.Config.ARGB_8888) * (animatedImageDrawable.getIntrinsicHeight() * animatedImageDrawable.getIntrinsicWidth()) * 2;
            default:
                // A File, or any other tag, reports a size of 1.
                return 1;
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (this.type) {
            case 0:
                return Bitmap.class;
            case 1:
                return byte[].class;
            case 2:
                return Drawable.class;
            default:
                // For type 3 this is the runtime class of the wrapped File.
                return this.payload.getClass();
        }
    }

    @Override
    public final void recycle() {
        // Only animated drawables get cleanup here, by stopping playback and clearing callbacks;
        // the other types do nothing.
        switch (this.type) {
            case 2:
                AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) this.payload;
                animatedImageDrawable.stop();
                animatedImageDrawable.clearAnimationCallbacks();
                return;
            default:
                return;
        }
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return (Bitmap) this.payload;
            case 1:
                return (byte[]) this.payload;
            case 2:
                return (AnimatedImageDrawable) this.payload;
            default:
                return this.payload;
        }
    }

    public ResourceHolder(File file) {
        this.type = 3;
        Preconditions.checkNotNull(file, "Argument must not be null");
        this.payload = file;
    }

    public ResourceHolder(byte[] buffer) {
        this.type = 1;
        Preconditions.checkNotNull(buffer, "Argument must not be null");
        this.payload = buffer;
    }
}
