package ru.melrivio

/**
 * The ad server answered with an HTTP error; code is its status.
 */
class ResponseErrorException(val code: Int, message: String?) : Exception(message)
