package model

/**
 * Kinds of database failure reported to the online listener.
 */
enum class ErrorKind { NO_NETWORK, NEW_AUTH_REQUIRED, UNAVAILABLE, UNKNOWN, OPERATION_FAILED, OTHER }
