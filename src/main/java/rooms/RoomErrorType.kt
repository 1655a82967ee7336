package rooms

/**
 * Failures of the rounds (moves) node during a match.
 */
enum class RoomErrorType { UNAVAILABLE, OPERATION_FAILED, CANCELLED }
