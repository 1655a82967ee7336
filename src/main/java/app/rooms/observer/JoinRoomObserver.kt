/*
 * Lets this player join another player's room in Firebase Realtime Database and then follows that
 * room's node. joinRoom runs a transaction that moves a WAITING room to READY_TO_START under this
 * player's display name. On commit it stores the board and room path and subscribes to value
 * events, which RoomFlowCollector turns into listener callbacks. Local fields and the shared
 * MultiplayerState and RoomPaths hold the join state. Cancelling the subscription job leads
 * through dispose to reset, which clears all of it; cancelMyJoinRequest and leaveRoomDuringGame
 * both finish by unsubscribing.
 */
package app.rooms.observer

import app.config.GameServices
import logging.Log2
import app.board.BoardSize
import app.multiplayer.MultiplayerState
import app.multiplayer.Result
import app.multiplayer.RoomPaths
import app.multiplayer.RoomValidator
import app.multiplayer.reportError
import app.multiplayer.setValueBlocking
import app.multiplayer.valueEventFlow
import app.rooms.RoomFormatter
import app.rooms.RoomObserverType
import app.rooms.observer.disposable.MyRoomObserverDisposable
import app.rooms.observer.disposable.RoomObserver
import app.rooms.observer.disposable.RoundObserverDisposable
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus
import com.veldenix.shared.multiplayer.data.Seed
import com.veldenix.shared.multiplayer.data.Status
import com.veldenix.shared.multiplayer.data.db.Room
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

class JoinRoomObserver(
    private val roundObserverDisposable: RoundObserverDisposable,
    private val myRoomObserverDisposable: MyRoomObserverDisposable
) : RoomObserver, CoroutineScope {

    /**
     * Job of the current room collection; unsubscribe cancels only this job, so the scope's job
     * stays usable for later joins.
     */
    private var subscriptionJob: Job? = null
    /**
     * Latest decoded room snapshot; onMyJoinRequestConfirmed dereferences it with !!, which holds
     * because the collector stores it just before dispatching on status.
     */
    private var room: Room? = null
    /**
     * Set in onMyJoinRequestSent before subscribing, so the confirmation path can read it with !!.
     */
    private var board: BoardSize? = null
    /**
     * True while this player writes USER_LEFT, so the collector does not report its own write back
     * as the opponent leaving.
     */
    private var leaving = false

    /**
     * Parent job of every coroutine launched here except dispose's NonCancellable one.
     */
    override val job: CompletableJob = Job()

    override val exceptionHandler: CoroutineExceptionHandler = JoinRoomExceptionHandler()
    override val coroutineContext: CoroutineContext = Dispatchers.IO + job + exceptionHandler

    /**
     * Suspends until Firebase reports completion and returns committed; the error argument is
     * ignored, so a failed transaction reads as false just like an abort.
     */
    private suspend fun joinRoomTransaction(ref: DatabaseReference, status: Status, opponentDisplayName: String? = null): Boolean {
        return suspendCancellableCoroutine { cont ->
            ref.runTransaction(object : Transaction.Handler {

                override fun doTransaction(currData: MutableData): Transaction.Result {
                    val currensData = currData.getValue(Room::class.java)
                    Log2.d("TRANSACTION doTransaction: change join room status, room = ${currensData?.let { RoomFormatter.format(it) }}")
                    // Aborts when the node is gone, is missing required fields, or is not in the
                    // status that precedes the target one. A request for READY_TO_START therefore
                    // fails when another player got there first, and a reset to WAITING fails when
                    // the pending request is not this player's.
                    val expectedStatus = if (status == Status.WAITING) Status.READY_TO_START else Status.WAITING
                    if (currensData != null && !RoomValidator.hasMissingRequiredFields(currensData) && currensData.status == expectedStatus &&
                        (status != Status.WAITING || currensData.playerOpponentDisplayName == GameServices.getInstance().displayName)) {
                        currensData.status = status
                        // Stores the given name, or clears it on a reset, e.g. READY_TO_START with
                        // this player's name becomes WAITING with no name.
                        currensData.playerOpponentDisplayName = opponentDisplayName
                        currData.value = currensData
                        return Transaction.success(currData)
                    }
                    return Transaction.abort()
                }

                override fun onComplete(
                    error: DatabaseError?,
                    committed: Boolean,
                    currentData: DataSnapshot?
                ) {
                    Log2.d("TRANSACTION onComplete: change join room status, committed = $committed")
                    // The transaction is not tied to the continuation, so cancelling the caller
                    // does not stop the database write.
                    cont.resume(committed)
                }
            })
        }
    }

    /**
     * Reached only through dispose; also clears the global seed and room path and disposes the
     * round observer.
     */
    private fun reset() {
        Log2.d("JoinRoom reset")
        room = null
        board = null
        leaving = false
        MultiplayerState.seed = null
        RoomPaths.clearRoomPath()
        roundObserverDisposable.dispose()
    }

    private fun onMyJoinRequestConfirmed() {
        Log2.d("JoinRoom onMyJoinRequestConfirmed")
        MultiplayerState.roomsStatus = ObserveRoomsStatus.ONLY_STORE
        // Takes the seed the creator does not hold: a CROSS creator makes this player NOUGHT, and
        // any other creator seed makes it CROSS.
        MultiplayerState.seed = if (room!!.playerCreatorSeed == Seed.CROSS) Seed.NOUGHT else Seed.CROSS
        RoomPaths.setRoundsPath(board!!, room!!.serverKey)
        MultiplayerState.listener.onJoinRoomResult(true, room!!.playerCreatorDisplayName)
    }

    private fun onMyJoinRequestSent(
        board: BoardSize,
        serverKey: String,
        playerCreatorDisplayName: String
    ) {
        Log2.d("JoinRoom onMyJoinRequestSent")
        // When RoomPaths has a player id, the observer passed in as myRoomObserverDisposable is
        // disposed before following the joined room.
        if (RoomPaths.playerId != null) {
            myRoomObserverDisposable.dispose()
        }

        this.board = board
        // Must precede subscribe, which reads RoomPaths.roomPath with !!.
        RoomPaths.setRoomPath(board, serverKey)

        subscribe()

        MultiplayerState.listener.onJoinRequestSent(playerCreatorDisplayName)
    }

    fun cancelMyJoinRequest() {
        launch {
            Log2.d("JoinRoom cancelMyJoinRequest")

            // Captured before unsubscribe, because the dispose that cancellation triggers clears
            // RoomPaths.roomPath via reset.
            val roomPath = RoomPaths.roomPath
            unsubscribe()

            // After this wait the disposal started by unsubscribe may already have cleared shared
            // state, which is why the captured path is used below.
            delay(1000)

            // No path means no request was ever sent, so there is nothing to reset.
            if (roomPath == null) return@launch


            try {
                val ref = MultiplayerState.dbRef.child(roomPath)
                // Commits only while the room is still READY_TO_START under this player's name;
                // the result is not checked.
                joinRoomTransaction(ref, Status.WAITING)
            } catch (e: CancellationException) {
                Log2.e("JoinRoom cancelMyJoinRequest status updated CANCELLED: $e")
            }
        }
    }

    fun joinRoom(board: BoardSize, cachedRoom: Room) {
        launch {
            val serverKey = cachedRoom.serverKey
            // Path is built from the board and the cached room's key, and the transaction
            // re-checks the live node, so a stale cached room simply fails.
            val path = RoomPaths.getRoomsPath(board) + "/" + serverKey
            Log2.d("JoinRoom: path=$path, ctx=${coroutineContext}")
            val ref = MultiplayerState.dbRef.child(path)

            val playerCreatorDisplayName = cachedRoom.playerCreatorDisplayName

            try {
                val isRequestSent = joinRoomTransaction(ref, Status.READY_TO_START, GameServices.getInstance().displayName)

                if (isRequestSent) {
                    onMyJoinRequestSent(board, serverKey, playerCreatorDisplayName)
                } else {
                    MultiplayerState.listener.onJoinRoomResult(false, playerCreatorDisplayName)
                }

            } catch (e: CancellationException) {
                Log2.e("JoinRoom CANCELLED: $e")
                MultiplayerState.listener.onJoinRoomResult(false, playerCreatorDisplayName)
            }
        }
    }

    fun leaveRoomDuringGame() {
        // Nothing to leave until a room snapshot has been stored.
        if (room == null) return
        launch {
            Log2.d("JoinRoom leave joined room start: ${coroutineContext}")
            leaving = true

            // up to three attempts to mark the room as left
            for (i in 0 until 3) {
                // Each attempt rebuilds the reference; after three failures the code still
                // unsubscribes.
                val ref = MultiplayerState.dbRef.child(RoomPaths.roomStatusPath)
                val success = ref.setValueBlocking(Status.USER_LEFT.toString())
                if (success) {
                    break
                }
            }

            // Cancelling the subscription leads to dispose, which resets leaving to false.
            unsubscribe()
        }
    }

    private fun dispose() {
        Log2.d("JoinRoom dispose")

        // NonCancellable replaces the parent job, so reset still runs when the scope's job is
        // cancelled.
        launch(NonCancellable) {
            Log2.d("")
            reset()
        }
    }

    override fun unsubscribe() {
        Log2.d("JoinRoom unsubscribe start")
        if (subscriptionJob != null && subscriptionJob!!.isActive) {
            subscriptionJob!!.cancel()
        }
    }

    override fun subscribe() {
        // Collection runs until the job is cancelled; the catch below turns that cancellation into
        // a full dispose.
        subscriptionJob = launch {
            Log2.d("JoinRoom subscribe: ${coroutineContext}")
            try {
                val ref = MultiplayerState.dbRef.child(RoomPaths.roomPath!!)
                val flow = ref.valueEventFlow(RoomObserverType.JOIN_ROOM)

                flow.collect(RoomFlowCollector())
            } catch (e: CancellationException) {
                Log2.e("JoinRoom subscribe CANCELLED: $e")
                dispose()
            }
        }
    }

    class JoinRoomExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log2.e("JoinRoomObserver CoroutineExceptionHandler: $context, $exception")
        }
    }


    private inner class RoomFlowCollector : FlowCollector<Result<DataSnapshot>> {

        override suspend fun emit(value: Result<DataSnapshot>) {
            collectRoom(value)
        }

        fun collectRoom(result: Result<DataSnapshot>) {
            when (result) {

                is Result.DataChanged -> {
                    // A snapshot that cannot be decoded is logged and treated like an empty node,
                    // so room keeps its previous value and nothing is dispatched.
                    val fetchedRoom = try {
                        result.data?.getValue(Room::class.java)
                    } catch (e: DatabaseException) {
                        Log2.exception(e)
                        null
                    }

                    if (fetchedRoom != null) {
                        Log2.d("JoinRoom fetchedRoom = ${RoomFormatter.format(fetchedRoom)}")
                        room = fetchedRoom

                        when (fetchedRoom.status) {

                            // my join request reset
                            Status.WAITING -> {
                                Log2.d("JoinRoom received Status.WAITING")
                                MultiplayerState.listener.onJoinRequestReset(fetchedRoom.playerCreatorDisplayName)
                                // Stopping here leads to dispose, clearing the room path and board
                                // set when the request was sent.
                                unsubscribe()
                            }

                            // my join request confirmed
                            Status.ACTIVE -> onMyJoinRequestConfirmed()

                            // opponent left
                            Status.USER_LEFT -> {
                                // When this player is the one leaving, its own USER_LEFT write is
                                // ignored here and leaveRoomDuringGame unsubscribes.
                                if (!leaving) {
                                    MultiplayerState.listener.onOpponentLeft()
                                    unsubscribe()
                                }
                            }

                            else -> {}
                        }
                    }

                }

                is Result.Cancelled -> {
                    Log2.e("JoinRoom listener onCancelled: " + result.error)
                    reportError(RoomObserverType.JOIN_ROOM, result.error)
                    // Disposes directly without cancelling subscriptionJob.
                    dispose()
                }
            }
        }

    }
}
