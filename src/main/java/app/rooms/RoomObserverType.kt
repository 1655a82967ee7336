package app.rooms

/**
 * Which room observer an error or event comes from.
 */
enum class RoomObserverType { ROOMS, MY_ROOM, JOIN_ROOM, ROUNDS }
