/*
 * Relays turn moves between two players through a realtime database rounds node. createRounds
 * writes an empty rounds map, retrying once after three seconds. On success it marks this side as
 * rounds owner and calls subscribe. makeTurn writes a move to this side's own turn node, while
 * subscribe collects the other side's node, drops invalid, out-of-bounds or repeated moves and
 * hands new ones to MultiplayerState.listener. board, isRoundsOwner and lastMove are shared by
 * every coroutine launched in this object's scope, and disposeAll resets them and clears the
 * rounds path.
 */
package app.rooms.observer

import app.multiplayer.MultiplayerState
import app.multiplayer.Result
import app.multiplayer.RoomPaths
import app.multiplayer.setValueBlocking
import app.multiplayer.valueEventFlow
import app.board.BoardSize
import com.veldenix.shared.multiplayer.data.db.Move
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Log2
import app.rooms.RoomFormatter
import app.rooms.RoomObserverType
import app.rooms.observer.disposable.RoomObserver
import app.rooms.observer.disposable.RoundObserverDisposable
import rooms.RoomErrorType
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Owner and guest roles are told apart by isRoundsOwner: true only after this instance created the
 * rounds node, so it writes turnsOwner and listens on turnsGuest; otherwise the reverse.
 */
@Suppress("UNCHECKED_CAST")
class RoundObserver : RoomObserver, RoundObserverDisposable {

    /**
     * A SupervisorJob keeps a failing child, such as a makeTurn coroutine, from cancelling the
     * subscription coroutine running beside it.
     */
    override val job: CompletableJob = SupervisorJob()
    /**
     * Uncaught non-cancellation exceptions from launched coroutines are only logged here, with no
     * state reset.
     */
    override val exceptionHandler: CoroutineExceptionHandler =
        ExceptionHandler(CoroutineExceptionHandler.Key)
    override val coroutineContext: CoroutineContext =
        Dispatchers.Default + job + exceptionHandler

    /**
     * Read only by isInBounds; while null, bounds checking is skipped, and disposeAll sets it back
     * to null.
     */
    var board: BoardSize? = null

    private var subscription: Job? = null

    var isRoundsOwner = false

    /**
     * Starts at row and col -1, the same values isInvalid rejects, so no valid fetched move can
     * compare equal to this initial value.
     */
    private var lastMove: Move = Move().apply {
        row = -1
        col = -1
    }


    /**
     * Example: row 2, col 3, round 0 is rejected because rounds start at 1; other negatives such
     * as row -2 pass here and are left to isInBounds.
     */
    private fun isInvalid(fetchedMove: Move): Boolean {
        return fetchedMove.row == -1 || fetchedMove.col == -1 || fetchedMove.round < 1
    }

    // without a known board every move is accepted
    private fun isInBounds(fetchedMove: Move): Boolean {
        val board = board ?: return true

        val rows = board.height

        // Example with an 8 by 8 board: row 8 is rejected, while row 7 with col 0 is accepted.
        if (fetchedMove.row < 0 || fetchedMove.row >= rows) {
            return false
        }

        val cols = board.width
        return fetchedMove.col in 0 until cols
    }

    /**
     * Relies on Move's equals, so a fetched move equal in every compared field to the last
     * delivered one counts as a repeat.
     */
    private fun isSameMove(last: Move, fetched: Move): Boolean {
        return last == fetched
    }


    private fun onMyTurnSent() {
        Log2.debug("Rounds onMyTurnSent")
        MultiplayerState.listener.setTurnSent(true)
    }

    private fun onOpponentTurnReceived(move: Move) {
        // Stored before notifying, so later DataChanged events carrying the same value are
        // filtered out by isSameMove.
        lastMove = move
        Log2.debug("Rounds onOpponentTurnReceived ${RoomFormatter.format(move)}")
        MultiplayerState.listener.setOpponentMove(move.copy())
    }

    private fun clearMove() {
        Log2.debug("")
        lastMove.row = -1
        lastMove.col = -1
    }


    /**
     * With a subscription, unsubscribe cancels it and the subscribe coroutine's
     * CancellationException handler then runs disposeAll; without one, state is reset directly.
     */
    override fun dispose() {
        Log2.debug("Rounds dispose")
        if (subscription != null) {
            unsubscribe()
        } else {
            disposeAll()
        }
    }


    fun createRounds() {
        launch {
            try {

                // Both turn nodes start as null, so the first snapshots each side reads decode to
                // no move and are skipped.
                val rounds = mapOf(
                    "turnsOwner" to null,
                    "turnsGuest" to null
                )

                val roundsRef = MultiplayerState.dbRef.child(RoomPaths.roundsPath!!)

                // setValueBlocking reports success as a Boolean; failure gets one retry after 3000
                // ms, and a second failure reports setRoundsCreated(false) and resets state.
                if (roundsRef.setValueBlocking(rounds)) {
                    // isRoundsOwner must be set before subscribe, because subscribe picks its path from
                    // it.
                    isRoundsOwner = true
                    MultiplayerState.listener.setRoundsCreated(true)
                    subscribe()

                } else {
                    Log2.warn("Rounds createRounds FAILED, before RETRY")
                    delay(3000L)
                    val retryRef = MultiplayerState.dbRef.child(RoomPaths.roundsPath!!)

                    if (retryRef.setValueBlocking(rounds)) {
                        isRoundsOwner = true
                        MultiplayerState.listener.setRoundsCreated(true)
                        subscribe()

                    } else {
                        Log2.error("Rounds createRounds RETRY FAILED")
                        MultiplayerState.listener.setRoundsCreated(false)
                        disposeAll()
                    }

                }

            } catch (e: CancellationException) {
                // Cancellation during the write or the delay resets state just like a final
                // failure.
                Log2.error("Rounds createRounds CANCELLED")
                disposeAll()
            }
        }
    }


    @Suppress("LocalVariableName")
    fun makeTurn(move: Move) {
        launch {

            Log2.debug("Rounds make turn ${RoomFormatter.format(move)}: $coroutineContext")

            // Writes go to this side's own node: owner when isRoundsOwner, guest otherwise, mirroring
            // subscribe.
            val turnPath =
                if (isRoundsOwner)
                    RoomPaths.turnsOwnerPath
                else
                    RoomPaths.turnsGuestPath

            // Without a path there is nowhere to write, so the error is shown and listening for
            // the opponent stops.
            if (turnPath == null) {
                MultiplayerState.listener.showError(
                    RoomObserverType.ROUNDS,
                    RoomErrorType.UNAVAILABLE
                )
                unsubscribe()
                return@launch
            }

            try {
                val turnRef = MultiplayerState.dbRef.child(turnPath)

                // set move at turns path
                if (turnRef.setValueBlocking(move)) {
                    onMyTurnSent()

                } else {
                    Log2.error("Rounds: makeTurn RETRY")
                    // One retry after 3000 ms; a second failure reports OPERATION_FAILED and
                    // unsubscribes, which ends receipt of opponent moves as well.
                    delay(3000L)

                    val retryRef = MultiplayerState.dbRef.child(turnPath)

                    if (retryRef.setValueBlocking(move)) {
                        onMyTurnSent()

                    } else {
                        MultiplayerState.listener.showError(
                            RoomObserverType.ROUNDS,
                            RoomErrorType.OPERATION_FAILED
                        )
                        unsubscribe()
                    }
                }

            } catch (e: CancellationException) {
                // Only logged here; unlike createRounds, cancellation of a turn write leaves the
                // shared state as it is.
                Log2.error("Rounds: makeTurn CANCELLED: $e")
            }
        }
    }

    /**
     * After this, lastMove holds row and col -1, so the next valid fetched move is delivered even
     * if it equals the previous one.
     */
    fun resetMove() {
        clearMove()
    }


    @Suppress("LocalVariableName")
    override fun subscribe() {
        // Kept so that unsubscribe and dispose can cancel this collection.
        subscription = launch {
            Log2.debug("Rounds subscribe: $coroutineContext")
            try {
                // Reads the opposite side's node: the owner listens to turnsGuest, the guest to
                // turnsOwner.
                val turnPath =
                    if (isRoundsOwner)
                        RoomPaths.turnsGuestPath
                    else
                        RoomPaths.turnsOwnerPath

                val turnsRef = MultiplayerState.dbRef.child(turnPath)

                turnsRef.valueEventFlow(RoomObserverType.ROUNDS).collect { result ->

                    if (result is Result.DataChanged<*>) {

                        // A null snapshot, or one whose shape fails to decode with a
                        // DatabaseException, yields null and the event is ignored.
                        @Suppress("unchecked_cast")
                        val f_move = ((result.data as DataSnapshot?)?.let { snapshot ->
                            try {
                                snapshot.getValue(Move::class.java)
                            } catch (e: DatabaseException) {
                                Log2.error(e)
                                null
                            }
                        })

                        if (f_move != null) {

                            Log2.debug("Rounds: fetched opponent last move = $f_move")

                            // return@collect skips only this event; collection of later events
                            // continues.
                            if (isInvalid(f_move)) {
                                return@collect
                            }

                            if (!isInBounds(f_move)) {
                                return@collect
                            }

                            if (!isSameMove(lastMove, f_move)) {
                                onOpponentTurnReceived(f_move)
                            }
                        }

                    } else if (result is Result.Cancelled) {
                        // Cancelling the own subscription here makes the surrounding catch run
                        // disposeAll.
                        Log2.error("Rounds: turns observing CANCELLED")
                        MultiplayerState.listener.showError(
                            RoomObserverType.ROUNDS,
                            RoomErrorType.CANCELLED
                        )
                        unsubscribe()
                    }
                }

            } catch (e: CancellationException) {
                Log2.error("Rounds: turns observing CANCELLED: $e")
                disposeAll()
            }
        }
    }

    override fun unsubscribe() {
        Log2.debug("Rounds unsubscribe start")
        // Only cancels; the cleanup itself runs in subscribe's CancellationException handler.
        subscription?.let {
            if (it.isActive) it.cancel()
        }
    }


    // runs even while the observer's own scope is being cancelled
    private fun disposeAll() {
        // NonCancellable replaces the scope's Job, so this coroutine is not a child of job and its
        // job cancellation cannot stop it. The reset happens asynchronously, after the caller
        // returns.
        launch(NonCancellable) {
            Log2.debug("Rounds dispose all")
            clearMove()
            RoomPaths.clearRoundsPath()
            board = null
            isRoundsOwner = false
        }
    }


    /**
     * Registered under CoroutineExceptionHandler.Key so it fills the handler slot of
     * coroutineContext.
     */
    private class ExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log2.error("RoundObserver CoroutineExceptionHandler: $context, $exception")
        }
    }

}
