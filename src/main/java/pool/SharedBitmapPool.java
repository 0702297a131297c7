package pool;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/** Takes back bitmaps into Glide's bitmap pool for reuse. */
public final class SharedBitmapPool {
    private final BitmapPool bitmapPool;

    public SharedBitmapPool(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    public void put(Bitmap bitmap) {
        bitmapPool.put(bitmap);
    }
}
