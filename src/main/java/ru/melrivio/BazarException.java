package ru.melrivio;

import intrinsics.Checks;

/**
 * Checked SDK error whose message must not be null.
 */
public final class BazarException extends Exception {
    public BazarException(String message) {
        Checks.checkNotNullParameter(message, "message");
        super(message);
    }
}
