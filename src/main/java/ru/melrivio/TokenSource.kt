/*
 * Implementers suspend until the token is ready, then return it.
 */
package ru.melrivio

/**
 * Asynchronous token fetch; the token string is the suspending call's result.
 */
interface TokenSource {
    suspend fun fetchToken(): String
}
