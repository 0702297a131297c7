package app.imagedecode;

import com.bumptech.glide.load.ImageHeaderParser;

import imageload.HeaderParser;

import imageutil.ByteBufferPool;
import imageutil.ByteBufferStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import bitmaprecycle.Options;

/**
 * Header parser that only supplies orientation; it never identifies the image type.
 */
public final class OrientationParser implements HeaderParser {
    @Override
    public final ImageHeaderParser.ImageType a(ByteBuffer byteBuffer) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @Override
    public final int b(InputStream inputStream, Options options) throws IOException {
        exif.ExifReader exifReader = new exif.ExifReader(inputStream);
        int orientation = 1;
        exif.ExifTag orientationTag = exifReader.findTag("Orientation");
        if (orientationTag != null) {
            try {
                orientation = orientationTag.getIntValue(exifReader.byteOrder);
            } catch (NumberFormatException ignored) {
            }
        }
        // An orientation of 0 is reported as unknown
        if (orientation == 0) {
            return -1;
        }
        return orientation;
    }

    @Override
    public final int c(ByteBuffer byteBuffer, Options options) throws IOException {
        AtomicReference atomicReference = ByteBufferPool.pool;
        return b(new ByteBufferStream(byteBuffer), options);
    }

    @Override
    public final ImageHeaderParser.ImageType d(InputStream inputStream) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
