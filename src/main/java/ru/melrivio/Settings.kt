package ru.melrivio

/**
 * SDK settings. With logging enabled, AdLogger also prints debug and verbose messages.
 */
class Settings(val isLoggingEnabled: Boolean)
