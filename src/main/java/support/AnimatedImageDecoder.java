/*
 * decode asks the platform ImageDecoder for a drawable, sized by Glide's header listener from the
 * requested width, height and options. It accepts only an animated result and wraps it in a
 * ResourceHolder. The two instance fields are only stored here; decode is static and does not use
 * them.
 */
package support;

import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import app.imagedecode.ResourceHolder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;

import java.io.IOException;

/**
 * Animated image decoding (WebP, AVIF) through the platform ImageDecoder: store holds the header
 * parsers and arrayPool the pool that type a source.
 */
public final class AnimatedImageDecoder {
    public final Object store;
    public final Object arrayPool;

    /**
     * Both references are stored as given, with no type or null check.
     */
    public AnimatedImageDecoder(Object store, Object arrayPool) {
        this.store = store;
        this.arrayPool = arrayPool;
    }

    /** Decodes the source at the requested size; anything but an animation fails. */
    public static Resource decode(ImageDecoder.Source source, int width, int height, Options options) throws IOException {
        // The listener applies the target size and the other decoding choices from options once
        // the image header has been read.
        Drawable decoded = ImageDecoder.decodeDrawable(source, new DefaultOnHeaderDecodedListener(width, height, options));
        // A still image decodes to some other drawable type and is refused with an IOException
        // whose message names that drawable.
        if (!(decoded instanceof AnimatedImageDrawable)) {
            throw new IOException("Received unexpected drawable type for animated image, failing: " + decoded);
        }
        return new ResourceHolder(2, decoded);
    }
}
