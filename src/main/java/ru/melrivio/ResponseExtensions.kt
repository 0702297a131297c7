/*
 * A failure already in the Result passes through unchanged, and mapCatching turns the exception
 * thrown for an HTTP error into a failed Result.
 */
package ru.melrivio

import retrofit2.Response

/**
 * The body of a successful response; an unsuccessful one becomes a ResponseErrorException with
 * its code and message.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Result<Response<T>>.unwrapResponse(): Result<T> = mapCatching { response ->
    if (!response.isSuccessful) throw ResponseErrorException(response.code(), response.message())
    response.body() as T
}
