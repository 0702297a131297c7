/*
 * Wraps ExifInterface over an image stream and returns tags by name as ExifTag values, or null
 * when a tag is absent.
 */
package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/** Reads the EXIF tags of an image stream through androidx ExifInterface. */
public final class ExifReader {
    /** The order tag values are read in; ExifInterface has decoded them already, so any order does. */
    public final ByteOrder byteOrder = ByteOrder.nativeOrder();
    private final ExifInterface exifInterface;

    public ExifReader(InputStream inputStream) throws IOException {
        // The stream is parsed here, so an unreadable image fails at construction with IOException
        // rather than at lookup.
        exifInterface = new ExifInterface(inputStream);
    }

    /** The tag of that name, or null when the image has none. */
    public ExifTag findTag(String name) {
        String value = exifInterface.getAttribute(name);
        return value == null ? null : new ExifTag(value);
    }
}
