/*
 * Checked exception whose message must be non-null, checked after super runs.
 */
package ru.melrivio;

import kotlin.jvm.internal.Intrinsics;

public final class BazarException extends Exception {
    public BazarException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
