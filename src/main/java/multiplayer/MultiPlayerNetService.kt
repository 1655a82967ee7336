/*
 * Implements RoomController by forwarding each call to one of four room observers and by writing
 * the shared MultiplayerState fields (dbRef, listener, observeGameBoards, roomsByBoard,
 * roomsStatus) that those observers also use. setListener must run before anything that reads
 * dbRef or listener. Work that unsubscribes, disposes or reads the database runs as coroutines on
 * this object's own IO scope, while the other calls go straight to the observers on the caller's
 * thread. The disposed flag and roomsStatus are the service's own lifecycle state.
 */
package multiplayer

import app.multiplayer.DatePatterns
import app.multiplayer.MultiplayerState.dbRef
import app.multiplayer.MultiplayerState.listener
import app.multiplayer.MultiplayerState.observeGameBoards
import app.multiplayer.MultiplayerState.roomsByBoard
import app.multiplayer.MultiplayerState.roomsStatus
import app.rooms.observer.JoinRoomObserver
import app.rooms.observer.MyRoomObserver
import app.rooms.observer.RoomsObserver
import app.rooms.observer.RoundObserver
import logging.Log2
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus
import com.veldenix.shared.multiplayer.data.Seed
import com.veldenix.shared.multiplayer.data.db.Move
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.board.BoardSize
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import room.RoomUiController
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.CancellationException

class MultiPlayerNetService : RoomController, CoroutineScope {
    /**
     * A SupervisorJob means one failing launched coroutine does not cancel its siblings or the
     * scope, so later calls can still launch.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Catches uncaught exceptions from the launch blocks below and only logs them.
     */
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { context, exception ->
        Log2.error("MultiPlayerNetService CoroutineExceptionHandler: $context, $exception")
    }
    override val coroutineContext: CoroutineContext =
        Dispatchers.IO + job + exceptionHandler
    /**
     * Set to true only inside dispose's coroutine, and cleared by setListener and resetRooms;
     * while it is true, dispose returns immediately.
     */
    private var disposed: Boolean = false

    /**
     * Declared in dependency order: roundObserver is shared by myRoomObserver and joinRoomObserver,
     * and joinRoomObserver also needs myRoomObserver.
     */
    private val roomsListener = RoomsObserver()
    private val roundObserver = RoundObserver()
    private val myRoomObserver = MyRoomObserver(roundObserver)
    private val joinRoomObserver = JoinRoomObserver(roundObserver, myRoomObserver)

    override fun setListener(multiPlayerNetListener: RoomUiController) {
        // Both shared fields are replaced here, and getLatestAppVersionCode and joinRoom depend on
        // them being set.
        dbRef = FirebaseDatabase.getInstance().reference
        listener = multiPlayerNetListener
        disposed = false
    }

    override fun fetchRooms() {
        Log2.d("fetchRooms: ")
        roomsListener.fetchRooms()
    }

    override fun exitRoomsTable(isRemoveMyRoom: Boolean) {
        launch {
            Log2.d("exitRoomsTable start isRemoveMyRoom=$isRemoveMyRoom : ${coroutineContext}, thread=${Thread.currentThread()}")
            // The status is disabled before unsubscribing, so it is already DISABLED while the
            // unsubscribe is in progress.
            roomsStatus = ObserveRoomsStatus.DISABLED
            try {
                roomsListener.unsubscribe()
                if (isRemoveMyRoom) {
                    myRoomObserver.unsubscribe()
                }
            } catch (e: CancellationException) {
                Log2.error("exitRoomsTable CANCELLATION CATCHED")
            }
        }
    }

    override fun createRoom(
        gameBoard: BoardSize,
        rows: Int,
        columns: Int,
        creatorSeed: Seed,
    ) {
        myRoomObserver.createRoom(gameBoard, rows, columns, creatorSeed)
    }

    override fun setThresholdSeconds(seconds: Int) {
        DatePatterns.setThresholdSeconds(seconds)
    }

    /**
     * Example: subscribed to [A, B] and called with [A, B], nothing happens; called with [A], it
     * unsubscribes, waits five seconds, then resubscribes to [A] with SHOW whatever status was
     * passed; with no live subscription, it resets using the given status at once.
     */
    override fun listenForRooms(gameBoards: List<BoardSize>, observeRoomsStatus: ObserveRoomsStatus) {
        val isListenerInitialized = roomsListener.hasListeners()
        Log2.d("listenForRooms start roomsChildEventListener isListenerInitialized gameBoards=$gameBoards, listener $isListenerInitialized")
        // With a live subscription, only a change in the list of boards triggers resubscribing.
        if (roomsListener.hasListeners()) {
            // The comparison goes through toList, so it is order-sensitive: [B, A] counts as a
            // change from [A, B].
            if (gameBoards != observeGameBoards.toList()) {

                launch {
                    Log2.d("listenForRooms gameBoards changed and listener initialized => UNSUBSCRIBE => then SUBSCRIBE. before delay.")
                    roomsListener.unsubscribe()
                    delay(5000L)
                    Log2.d("listenForRooms gameBoards changed and listener initialized => SUBSCRIBE after SAFE UNSUBSCRIBE.")
                    resetRooms(gameBoards, ObserveRoomsStatus.SHOW)
                }
            }
        } else {
            resetRooms(gameBoards, observeRoomsStatus)
        }
    }

    /**
     * Shared state is rebuilt before subscribe is called: the board list is replaced, stale rooms
     * are dropped and each board gets an empty map, which joinRoom later looks rooms up in.
     */
    private fun resetRooms(gameBoards: List<BoardSize>, status: ObserveRoomsStatus) {
        roomsStatus = status
        disposed = false
        observeGameBoards = gameBoards.toTypedArray()
        roomsByBoard.clear()
        gameBoards.forEach { gameBoard ->
            roomsByBoard[gameBoard] = HashMap()
        }
        roomsListener.subscribe()
    }

    override fun getLatestAppVersionCode() {

        launch {

            Log2.d("start ${coroutineContext}, thread=${Thread.currentThread()}")

            // This is a single-value read, so the callback fires once; a missing or non-Int value
            // falls back to 0.
            val appVersionListener = object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) {
                    Log2.d("Curr coroutine = ${Thread.currentThread().name} appCode snap = $snapshot")
                    val latestAppVersionCode: Int = snapshot.getValue(Int::class.java) ?: 0
                    listener.setLatestAppVersionCode(latestAppVersionCode)
                }

                override fun onCancelled(error: DatabaseError) {
                    // A cancelled read also reports 0, so the listener always gets exactly one
                    // value.
                    listener.setLatestAppVersionCode(0)
                }
            }
            dbRef.child("latestAppVersionCode").addListenerForSingleValueEvent(appVersionListener)
        }
    }

    fun dispose() {
        if (disposed) {
            return
        }

        // NonCancellable lets the cleanup run to the end even if this scope's job has been
        // cancelled.
        launch(NonCancellable) {

            Log2.d("dispose all start: ${coroutineContext}, thread=${Thread.currentThread()}")

            disposed = true
            roomsStatus = ObserveRoomsStatus.DISABLED

            try {
                // The rooms observer is reset with initObserver rather than unsubscribed, and
                // roundObserver, which the other two observers share, is disposed last.
                roomsListener.initObserver()
                myRoomObserver.dispose()
                joinRoomObserver.unsubscribe()
                roundObserver.dispose()
            } catch (e: CancellationException) {
                Log2.error("dispose all CANCELLATION CATCHED")
            }

            Log2.d("dispose all end")
        }
    }

    override fun stopListenForRooms() {
        launch {
            Log2.d("stopListenForRooms start: ${coroutineContext}")
            // This does the same as exitRoomsTable without removing the user's own room.
            roomsStatus = ObserveRoomsStatus.DISABLED
            try {
                roomsListener.unsubscribe()
            } catch (e: CancellationException) {
                Log2.error("stopListenForRooms CANCELLATION CATCHED")
            }
        }
    }

    override fun declineUserJoinRequest() {
        myRoomObserver.declineUserJoinRequestToMyRoom()
    }

    override fun makeTurn(myTurn: Move) {
        roundObserver.makeTurn(myTurn)
    }

    override fun resetMove() {
        roundObserver.resetMove()
    }

    override fun setRoomsStatus(observeRoomsStatus: ObserveRoomsStatus) {
        roomsStatus = observeRoomsStatus
    }

    override fun joinRoom(gameBoard: BoardSize, roomKey: String) {
        // Only rooms already cached in roomsByBoard for that board can be joined.
        val roomsByBoardHash = roomsByBoard[gameBoard]
        val room = roomsByBoardHash?.get(roomKey)
        if (roomsByBoardHash != null && room != null) {
            joinRoomObserver.joinRoom(
                gameBoard,
                room
            )
        } else {
            // An unknown board or room key reports a join error with false and an empty message
            // instead of attempting the join.
            listener.showJoinError(false, "")
        }
    }

    override fun createRounds(gameBoard: BoardSize) {
        // The board must be set on the shared roundObserver before createRounds, and the same
        // holds in subscribeRound.
        roundObserver.board = gameBoard
        roundObserver.createRounds()
    }

    override fun acceptUserJoinRequest() {
        myRoomObserver.acceptUserJoinRequestToMyRoom()
    }

    override fun leaveRoom(isCreator: Boolean) {
        // The creator leaves through its own-room observer, and a joiner leaves through the join
        // observer.
        if (isCreator) {
            myRoomObserver.leaveRoomDuringGame()
        } else {
            joinRoomObserver.leaveRoomDuringGame()
        }
    }

    override fun finishGame(isCreator: Boolean) {
        // The unsubscribe runs in a coroutine, so the call returns before it finishes.
        launch {
            if (isCreator) {
                myRoomObserver.unsubscribe()
            } else {
                joinRoomObserver.unsubscribe()
            }
        }
    }

    override fun subscribeRound(gameBoard: BoardSize) {
        roundObserver.board = gameBoard
        roundObserver.subscribe()
    }

    override fun cancelMyJoinRequest() {
        joinRoomObserver.cancelMyJoinRequest()
    }
}
