package app.rooms.observer.disposable

/**
 * Lets the room observers drop the rounds (moves) observer when their room ends.
 */
interface RoundObserverDisposable {
    /**
     * Called when the observed room ends.
     */
    fun dispose()
}
