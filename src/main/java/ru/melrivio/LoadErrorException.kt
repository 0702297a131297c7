package ru.melrivio

/**
 * An ad's content failed to load after the server answered.
 */
class LoadErrorException(message: String?) : Exception(message)
