/*
 * Glide decoder that takes a ByteBuffer source for kind 0 and an InputStream for any other kind.
 * handles reads the image header with the parsers held by the AnimatedImageDecoder and accepts
 * only animated WebP, or animated AVIF on API 31 and up. decode wraps the source for the platform
 * ImageDecoder and delegates to AnimatedImageDecoder.decode. Glide calls handles before decode, so
 * decode itself does not check the format.
 */
package image.drawable;

import android.graphics.ImageDecoder;
import android.os.Build;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.engine.Resource;

import support.AnimatedImageDecoder;

import com.bumptech.glide.load.ImageHeaderParserUtils;

public final class ImageDecoderAdapter implements ResourceDecoder {
    public final int decoderKind;
    public final AnimatedImageDecoder decoder;

    @Override
    public final boolean handles(Object source, Options options) throws IOException {
        
        switch (decoderKind) {
            case 0: {
                ByteBuffer buffer = (ByteBuffer) source;
                ImageType imageType = ImageHeaderParserUtils.getType((List) this.decoder.store, buffer);
                // Animated AVIF is accepted only on API 31 and up; on lower levels such input is
                // declined.
                return imageType == ImageType.ANIMATED_WEBP || (Build.VERSION.SDK_INT >= 31 && imageType == ImageType.ANIMATED_AVIF);
            }
            default: {
                InputStream is = (InputStream) source;
                List parsers = (List) this.decoder.store;
                // The array pool supplies buffers while the stream header is read.
                ArrayPool arrayPool = (ArrayPool) this.decoder.arrayPool;
                ImageType imageType = ImageHeaderParserUtils.getType(parsers, is, arrayPool);
                return imageType == ImageType.ANIMATED_WEBP || (Build.VERSION.SDK_INT >= 31 && imageType == ImageType.ANIMATED_AVIF);
            }
        }

    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        switch (decoderKind) {
            case 0: {
                ImageDecoder.Source source2 = ImageDecoder.createSource((ByteBuffer) source);
                return AnimatedImageDecoder.decode(source2, width, height, options);
            }

            default: {
                // The whole stream is first read into a ByteBuffer, so the source is built from
                // memory, as in the buffer case.
                ImageDecoder.Source source2 = ImageDecoder.createSource(ByteBufferUtil.fromStream((InputStream) source));
                return AnimatedImageDecoder.decode(source2, width, height, options);
            }
        }
    }

    public ImageDecoderAdapter(AnimatedImageDecoder decoder, int type) {
        this.decoderKind = type;
        this.decoder = decoder;
    }
}
