package app.rooms.observer.disposable

/**
 * Lets the join observer drop the player's own room before joining another.
 */
interface MyRoomObserverDisposable {
    /**
     * Called before the player joins another room.
     */
    fun dispose()
}
