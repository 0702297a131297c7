package image.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import gif.AnimatedGifDrawable;
import gif.FrameLoader;
import gif.FrameTarget;

import gifdecoder.GifFrameDecoder;

import pool.SharedArrayPool;
import pool.SharedBitmapPool;

import support.CardPile;

/**
 * Kind 0 handles any drawable. Other kinds are cast to AnimatedGifDrawable in getSize,
 * getResourceClass and recycle, and kind 1 in prepareForDraw too.
 * A GifDrawable decoded by Glide goes through its public first frame, size and recycle instead.
 */
public final class BitmapDrawableResource extends DrawableWrapper {

    public final int resourceKind;

    @Override
    public final void prepareForDraw() {
        // Kind 1 goes straight to the GIF first frame; every other kind checks the drawable type
        // before preparing.
        switch (this.resourceKind) {
            default: {
                Drawable drawable = this.drawable;
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    // prepareToDraw builds the bitmap's drawing caches ahead of its first draw.
                    bitmapDrawable.getBitmap().prepareToDraw();
                    return;
                } else {
                    if (drawable instanceof GifDrawable) {
                        ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
                        return;
                    }
                    if (drawable instanceof AnimatedGifDrawable) {
                        FrameLoader gifFrameLoader = ((AnimatedGifDrawable) drawable).state.frameLoader;
                        gifFrameLoader.firstFrame.prepareToDraw();
                        return;
                    }
                    return;
                }
            }
            case 1: {
                if (this.drawable instanceof GifDrawable) {
                    ((GifDrawable) this.drawable).getFirstFrame().prepareToDraw();
                    return;
                }
                FrameLoader gifFrameLoader = ((AnimatedGifDrawable) this.drawable).state.frameLoader;
                gifFrameLoader.firstFrame.prepareToDraw();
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
                // Estimates 4 bytes per pixel, e.g. 100x50 gives 20000. The floor of 1 keeps the
                // size positive when a dimension is 0 or -1 (no intrinsic size).
                int b = Math.max(1, height * width * 4);
                return b;
            }
            default: {
                if (this.drawable instanceof GifDrawable) {
                    return ((GifDrawable) this.drawable).getSize();
                }
                FrameLoader gifFrameLoader = ((AnimatedGifDrawable) this.drawable).state.frameLoader;
                GifFrameDecoder decoder = (GifFrameDecoder) gifFrameLoader.decoder;
                // Sum of encoded data, pixel indices, scratch ints at 4 bytes each and frameSize;
                // e.g. data 1000, pixels 400, scratch 400 gives 3000 plus frameSize.
                int dataSize = decoder.data.limit() + decoder.pixels.length;
                return decoder.scratch.length * 4 + dataSize + gifFrameLoader.frameSize;
            }
        }

    }

    @Override
    public final Class getResourceClass() {
        switch (this.resourceKind) {
            case 0: {
                return this.drawable.getClass();
            }
            default: {
                if (this.drawable instanceof GifDrawable) {
                    return GifDrawable.class;
                }
                return AnimatedGifDrawable.class;
            }
        }

    }

    @Override
    public final void recycle() {
        switch (this.resourceKind) {
            case 0:
                break;
            default: {
                if (this.drawable instanceof GifDrawable) {
                    ((GifDrawable) this.drawable).stop();
                    ((GifDrawable) this.drawable).recycle();
                    break;
                }
                AnimatedGifDrawable gifDrawable = (AnimatedGifDrawable) this.drawable;
                // The animation is stopped and marked recycled before its frames and buffers are
                // released below.
                gifDrawable.stop();
                gifDrawable.recycled = true;
                FrameLoader gifFrameLoader = gifDrawable.state.frameLoader;
                gifFrameLoader.callbacks.clear();
                Bitmap bitmap = gifFrameLoader.firstFrame;
                if (bitmap != null) {
                    // The first frame returns to the bitmap pool, and the field is nulled so it is
                    // not pooled twice.
                    gifFrameLoader.bitmapPool.put(bitmap);
                    gifFrameLoader.firstFrame = null;
                }
                gifFrameLoader.running = false;
                FrameTarget current = gifFrameLoader.current;
                RequestManager requestManager = gifFrameLoader.requestManager;
                // Each of current, next and pending is cleared through the request manager and
                // nulled; null targets are skipped.
                if (current != null) {
                    requestManager.clear(current);
                    gifFrameLoader.current = null;
                }
                FrameTarget next = gifFrameLoader.next;
                if (next != null) {
                    requestManager.clear(next);
                    gifFrameLoader.next = null;
                }
                FrameTarget pending = gifFrameLoader.pending;
                if (pending != null) {
                    requestManager.clear(pending);
                    gifFrameLoader.pending = null;
                }
                GifFrameDecoder gifDecoder = (GifFrameDecoder) gifFrameLoader.decoder;
                gifDecoder.header = null;
                byte[] pixels = gifDecoder.pixels;
                CardPile provider = gifDecoder.provider;
                // pixels, scratch and block go back to the array pool only when both the array and
                // the pool exist.
                if (pixels != null) {
                    SharedArrayPool arrayPool = (SharedArrayPool) provider.arrayPool;
                    if (arrayPool != null) {
                        arrayPool.put(pixels);
                    }
                }
                int[] scratch = gifDecoder.scratch;
                if (scratch != null) {
                    SharedArrayPool arrayPool2 = (SharedArrayPool) provider.arrayPool;
                    if (arrayPool2 != null) {
                        arrayPool2.put(scratch);
                    }
                }
                Bitmap previousFrame = gifDecoder.previousFrame;
                // The previous frame goes to the bitmap pool; the field is nulled whether or not
                // one existed.
                if (previousFrame != null) {
                    ((SharedBitmapPool) provider.store).put(previousFrame);
                }
                gifDecoder.previousFrame = null;
                gifDecoder.data = null;
                gifDecoder.frameState = null;
                byte[] block = gifDecoder.block;
                if (block != null) {
                    SharedArrayPool arrayPool3 = (SharedArrayPool) provider.arrayPool;
                    if (arrayPool3 != null) {
                        arrayPool3.put(block);
                    }
                }
                // Set last, after all targets, frames and buffers are released.
                gifFrameLoader.cleared = true;
                break;
            }
        }
    }

    public BitmapDrawableResource(Drawable drawable, int i) {
        super(drawable);
        this.resourceKind = i;
    }
}
