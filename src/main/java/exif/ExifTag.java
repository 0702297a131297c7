/*
 * Holds one tag's text value; getIntValue trims surrounding whitespace before parsing, so " 42 "
 * gives 42.
 */
package exif;

import java.nio.ByteOrder;

/** One EXIF tag's value, as ExifInterface gives it. */
public final class ExifTag {
    private final String value;

    ExifTag(String value) {
        this.value = value;
    }

    /** The value as an int; throws NumberFormatException when it is not one. */
    public int getIntValue(ByteOrder byteOrder) {
        return Integer.parseInt(value.trim());
    }
}
