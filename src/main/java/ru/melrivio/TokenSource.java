package ru.melrivio;

import coroutine.Continuation;

/**
 * Asynchronous token fetch; the token string comes back through the continuation.
 */
public interface TokenSource {
    Object fetchToken(Continuation<? super String> continuation);
}
