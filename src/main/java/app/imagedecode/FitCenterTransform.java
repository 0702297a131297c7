/*
 * Glide transformation that scales a bitmap to fit inside the requested width and height by
 * delegating to TransformationUtils.fitCenter. Every instance equals every other and writes the
 * same fixed bytes into the disk cache key, so results cached by one instance are reused by any
 * other.
 */
package app.imagedecode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public final class FitCenterTransform extends BitmapTransformation {
    public static final byte[] idBytes = "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(Key.CHARSET);

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof FitCenterTransform;
    }

    @Override
    public final int hashCode() {
        // The hash is constant because equals treats all instances as equal, and equal objects
        // must hash alike.
        return 1572326941;
    }

    @Override
    public final Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        return TransformationUtils.fitCenter(bitmapPool, bitmap, width, height);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }
}
