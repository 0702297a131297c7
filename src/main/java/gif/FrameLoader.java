package gif;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.List;

/** Frame state of an AnimatedGifDrawable: its decoder, first frame, frame loads and bitmap pool. */
public final class FrameLoader {
    public final List<Object> callbacks = new ArrayList<>();
    public final Object decoder;
    public final BitmapPool bitmapPool;
    public final RequestManager requestManager;
    public final int frameSize;
    public Bitmap firstFrame;
    public boolean running;
    public boolean cleared;
    public FrameTarget current;
    public FrameTarget next;
    public FrameTarget pending;

    public FrameLoader(Object decoder, BitmapPool bitmapPool, RequestManager requestManager, Bitmap firstFrame) {
        this.decoder = decoder;
        this.bitmapPool = bitmapPool;
        this.requestManager = requestManager;
        this.firstFrame = firstFrame;
        this.frameSize = Util.getBitmapByteSize(firstFrame);
    }
}
