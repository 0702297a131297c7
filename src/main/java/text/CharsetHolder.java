/*
 * Keeps the one charset, UTF-8, that text reading and writing share; the class has no instances.
 */
package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset the io code reads and writes text in. */
public final class CharsetHolder {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;

    private CharsetHolder() {
    }
}
