/*
 * Glide header parser that reports only EXIF orientation; it never detects image type, since both
 * getType overloads return UNKNOWN. The ByteBuffer overload wraps the buffer as a stream and
 * defers to the InputStream overload, which looks up the Orientation tag with the ExifReader and
 * decodes it in the reader's byte order.
 */
package app.imagedecode;

import com.bumptech.glide.load.ImageHeaderParser;

import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class OrientationParser implements ImageHeaderParser {
    @Override
    public final ImageHeaderParser.ImageType getType(ByteBuffer byteBuffer) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @Override
    public final int getOrientation(InputStream inputStream, ArrayPool arrayPool) throws IOException {
        exif.ExifReader exifReader = new exif.ExifReader(inputStream);
        // Orientation falls back to 1 when the tag is missing or its value fails to parse as a
        // number; other read errors propagate as IOException.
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
    public final int getOrientation(ByteBuffer byteBuffer, ArrayPool arrayPool) throws IOException {
        return getOrientation(ByteBufferUtil.toStream(byteBuffer), arrayPool);
    }

    @Override
    public final ImageHeaderParser.ImageType getType(InputStream inputStream) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
