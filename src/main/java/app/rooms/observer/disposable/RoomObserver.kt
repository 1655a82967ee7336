package app.rooms.observer.disposable

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

/**
 * A room observer: a coroutine scope of its own (job, exceptionHandler) with one database
 * subscription it starts and stops. initObserver resets it by unsubscribing.
 */
interface RoomObserver : CoroutineScope {
    val job: CompletableJob
    val exceptionHandler: CoroutineExceptionHandler

    fun subscribe()

    fun unsubscribe()

    /**
     * By default a reset only unsubscribes. subscribe must be called again to receive updates.
     */
    fun initObserver() = unsubscribe()
}
