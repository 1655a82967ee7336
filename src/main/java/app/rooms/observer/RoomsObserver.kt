/*
 * Keeps a live cache of open game rooms, grouped by board size, fed by one Firebase child listener
 * per observed board. subscribe launches a coroutine that collects a callbackFlow which registers
 * those listeners. Each child event is decoded to a Room in its own coroutine and updates
 * MultiplayerState.roomsByBoard; once roomsStatus is SHOW, the event is also passed to
 * MultiplayerState.listener. fetchRooms waits, prunes the cache, hands a copy to the listener and
 * switches the status to SHOW. When the flow closes, a non-cancellable job removes the listeners
 * and empties the cache, and later subscriptions and retries wait for that job.
 */
package app.rooms.observer

import app.board.BoardSize
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus
import com.veldenix.shared.multiplayer.data.Status
import com.veldenix.shared.multiplayer.data.db.Room
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import app.rooms.RoomFormatter
import app.rooms.RoomObserverType
import app.rooms.observer.disposable.RoomObserver
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import logging.Log2
import app.multiplayer.ChildEvent
import app.multiplayer.DatePatterns
import app.multiplayer.MultiplayerState
import app.multiplayer.RoomPaths
import app.multiplayer.RoomValidator
import app.multiplayer.isFatalError
import app.multiplayer.reportError
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class RoomsObserver : RoomObserver {

    /**
     * Parent of every coroutine launched from this scope, so cancelling it stops handlers, fetch,
     * subscription and cleanup alike.
     */
    override val job: CompletableJob = Job()
    /**
     * Only logs uncaught exceptions from launch blocks in this scope; it neither recovers nor
     * resubscribes.
     */
    override val exceptionHandler: CoroutineExceptionHandler =
        object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log2.error("RoomsObserver CoroutineExceptionHandler: $context, $exception")
            }
        }
    /**
     * Handlers, fetch and cleanup are dispatched on IO threads, so successive launch blocks may
     * run on different threads.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + job + exceptionHandler

    /**
     * Job of the current collect loop: subscribe reads it to wait for the previous one, and
     * unsubscribe cancels it.
     */
    private var subscriptionJob: Job? = null
    @Volatile
    private var cleanupJob: Job? = null
    /**
     * Keyed by the database path from RoomPaths.getRoomsPath and filled as the flow registers
     * listeners; if a path is registered twice, only the last listener stays in the map.
     */
    private val listeners: HashMap<String, ChildEventListener> = HashMap()

    /**
     * Only delegates to the interface's default behaviour.
     */
    override fun initObserver() {
        super.initObserver()
    }
    /**
     * Builds fresh outer and inner maps keyed by each room's serverKey, so the listener gets maps
     * separate from the live cache; the Room objects themselves are shared, not copied.
     */
    private fun getCachedRoomsCopy(): HashMap<BoardSize, Map<String, Room>> {
        val result: HashMap<BoardSize, Map<String, Room>> = HashMap()

        MultiplayerState.roomsByBoard.forEach { (k, v) ->
            val map: HashMap<String, Room> = HashMap()
            v.values.forEach { room ->
                map[room.serverKey] = room
            }
            result[k] = map
        }
        return result
    }
    /**
     * Handles ChildAdded in its own coroutine. A DatabaseException during decoding turns into null
     * and the event is dropped, as is a room with missing required fields.
     */
    private fun onNewRoomFetched(snapshot: DataSnapshot?) {
        launch {
            Log2.debug("onNewRoomFetched start $coroutineContext")
            snapshot?.let {
                val room = try {
                    it.getValue(Room::class.java)
                } catch (e: DatabaseException) {
                    Log2.error(e)
                    null
                }
                room?.let { r ->
                    if (!RoomValidator.hasMissingRequiredFields(r)) {
                        Log2.debug("room = ${RoomFormatter.format(r)}")
                        // Only WAITING rooms that have not expired are cached and announced;
                        // others are dropped without a log.
                        if (r.status == Status.WAITING && !DatePatterns.isExpired(r.timestampCreated.toLong())) {
                            // The board is taken from the snapshot's reference path, not from the
                            // room's own fields.
                            val boardSize = RoomPaths.gameBoardOf(it.ref)
                            val list = MultiplayerState.roomsByBoard[boardSize]
                            // If roomsByBoard has no entry for this board, nothing is cached, but
                            // the listener below is still notified when SHOW.
                            list?.put(r.serverKey, r)
                            // Before fetchRooms sets SHOW, added rooms are only cached; fetchRooms
                            // later reports them to the listener in one batch.
                            if (MultiplayerState.roomsStatus == ObserveRoomsStatus.SHOW) {
                                MultiplayerState.listener.onRoomAdded(boardSize, r)
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Unlike an add, this path has no required-field or expiry check: any WAITING room is
     * upserted, and any other status evicts it. For example, a room leaving WAITING is removed
     * from the cache, but its change is still forwarded.
     */
    private fun onRoomDataChanged(snapshot: DataSnapshot?) {
        launch {
            Log2.debug("onRoomDataChanged start $coroutineContext")
            snapshot?.let {
                val room = try {
                    it.getValue(Room::class.java)
                } catch (e: DatabaseException) {
                    Log2.error(e)
                    null
                }
                room?.let { r ->
                    val boardSize = RoomPaths.gameBoardOf(it.ref)
                    if (r.status == Status.WAITING) {
                        val list = MultiplayerState.roomsByBoard[boardSize]
                        list?.put(r.serverKey, r)
                    } else {
                        val list = MultiplayerState.roomsByBoard[boardSize]
                        list?.remove(r.serverKey)
                    }
                    // Forwarded for both branches, so the listener sees plain updates as well as
                    // changes that evicted the room.
                    if (MultiplayerState.roomsStatus == ObserveRoomsStatus.SHOW) {
                        MultiplayerState.listener.onRoomChanged(boardSize, r)
                    }
                }
            }
        }
    }

    /**
     * Removes the room by the decoded serverKey; a key not in the cache leaves the map unchanged,
     * but the listener is still told when SHOW.
     */
    private fun onRoomRemoved(snapshot: DataSnapshot?) {
        launch {
            Log2.debug("onRoomRemoved start $coroutineContext")
            snapshot?.let {
                val room = try {
                    it.getValue(Room::class.java)
                } catch (e: DatabaseException) {
                    Log2.error(e)
                    null
                }
                room?.let { r ->
                    val boardSize = RoomPaths.gameBoardOf(it.ref)
                    val list = MultiplayerState.roomsByBoard[boardSize]
                    list?.remove(r.serverKey)
                    if (MultiplayerState.roomsStatus == ObserveRoomsStatus.SHOW) {
                        MultiplayerState.listener.onRoomRemoved(boardSize, r)
                    }
                }
            }
        }
    }
    private fun removeListenersClearCachedRooms() {
        // NonCancellable lets listener removal and cache clearing run to the end even when
        // launched from awaitClose of a cancelled flow; the stored job lets others wait for it.
        cleanupJob = launch(NonCancellable) {
            val context = coroutineContext
            val t = Thread.currentThread()
            Log2.debug("removeListenersClearCachedRooms STARTED: $context, thread=$t")
            try {
                listeners.forEach { (t, u) ->
                    Log2.debug("removeListenersClearCachedRooms: iterate rm listener = $t")
                    // Each listener is detached from the same dbRef child path it was added to.
                    MultiplayerState.dbRef.child(t).removeEventListener(u)
                }
                listeners.clear()
                // Inner maps are cleared rather than removed, so the board keys stay for the next
                // subscription's puts.
                MultiplayerState.roomsByBoard.keys.forEach {
                    MultiplayerState.roomsByBoard[it]?.clear()
                }
            } catch (e: Exception) {
                // A failure is logged and not rethrown, so the job still completes and anyone
                // joining it resumes.
                Log2.error("removeListenersClearCachedRooms: $e")
            }
            val t1 = Thread.currentThread()
            Log2.debug("removeListenersClearCachedRooms FINISHED size = ${listeners.size}, thread=$t1")
        }
    }
    /**
     * Cold flow: each collection, and each retry, registers one ChildEventListener per board in
     * observeGameBoards, and all of them are removed once the channel closes.
     */
    private fun wrapDatabaseListenersWithFlow(): Flow<ChildEvent<DataSnapshot>> =
        callbackFlow {
            try {
                val context = coroutineContext
                val currentJob = context.job
                Log2.debug("Rooms wrapDatabaseListenersWithFlow in flow: $context, job=$currentJob")
                val boards = MultiplayerState.observeGameBoards
                for (k in boards) {
                    val valueEventListener = object : ChildEventListener {
                        override fun onCancelled(error: DatabaseError) {
                            // isActive refers to the producer scope; once it is inactive, every
                            // callback closes the channel instead of sending.
                            if (isActive) {
                                // trySendBlocking blocks the database callback thread until the
                                // channel accepts the event.
                                trySendBlocking(ChildEvent.Cancelled(error))
                                // Only errors that isFatalError classes as fatal for ROOMS end the
                                // flow; any other error is sent and listening goes on.
                                if (isFatalError(RoomObserverType.ROOMS, error)) {
                                    close()
                                }
                            } else {
                                close()
                            }
                        }

                        override fun onChildChanged(snapshot: DataSnapshot, s: String?) {
                            val active = isActive
                            val t = MultiplayerState
                            Log2.debug("roomsFlow onChildChanged job active = $active, observe=${t.roomsStatus}")
                            if (isActive) {
                                // While DISABLED, events are discarded rather than queued, so
                                // nothing is replayed when observation resumes.
                                if (t.roomsStatus != ObserveRoomsStatus.DISABLED) {
                                    trySendBlocking(ChildEvent.ChildChanged(snapshot))
                                }
                            } else {
                                close()
                            }
                        }

                        override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                            val active = isActive
                            val t = MultiplayerState
                            Log2.debug("roomsFlow onChildAdded job active = $active, observe=${t.roomsStatus}")
                            if (isActive) {
                                if (t.roomsStatus != ObserveRoomsStatus.DISABLED) {
                                    trySendBlocking(ChildEvent.ChildAdded(snapshot))
                                }
                            } else {
                                close()
                            }
                        }
                        // Moves are never forwarded; this callback only closes the channel once
                        // the scope is inactive.
                        override fun onChildMoved(snapshot: DataSnapshot, s: String?) {
                            if (!isActive) {
                                close()
                            }
                        }
                        override fun onChildRemoved(snapshot: DataSnapshot) {
                            val active = isActive
                            val t = MultiplayerState
                            Log2.debug("roomsFlow onChildRemoved job active = $active, observe=${t.roomsStatus}")
                            if (isActive) {
                                if (t.roomsStatus != ObserveRoomsStatus.DISABLED) {
                                    trySendBlocking(ChildEvent.ChildRemoved(snapshot))
                                }
                            } else {
                                close()
                            }
                        }
                    }
                    val path = RoomPaths.getRoomsPath(k)
                    Log2.debug("roomsFlow addListener: $path")
                    // Recorded before the listener is attached, so cleanup can find every attached
                    // listener by its path.
                    listeners[path] = valueEventListener
                    MultiplayerState.dbRef.child(path).addChildEventListener(valueEventListener)
                }
            } catch (ceException: CancellationException) {
                Log2.error("roomsFlow CANCELLED BY COROUTINE: $ceException")
                close()
            }
            // Suspends until the channel is closed or the collector is cancelled; cleanup is
            // launched here, not awaited.
            awaitClose {
                Log2.debug("roomsFlow awaitClose, RM listeners")
                removeListenersClearCachedRooms()
            }
        }.retryWhen { dbException, attempt ->
            Log2.debug("roomsFlow retryWhen attempt=$attempt, cause=$dbException")
            // only I/O and database failures are retried, at most 3 times
            val retryable = dbException is IOException || dbException is DatabaseException
            // attempt starts at 0, so attempts 0, 1 and 2 retry, and the fourth failure goes on to
            // catch. Joining cleanupJob after the 3000 ms pause lets the old listeners be removed
            // before the retry registers new ones.
            if (retryable && attempt < 3) {
                delay(3000)
                cleanupJob?.join()
                true
            } else {
                false
            }
        }.catch { e ->
            Log2.error("roomsFlow CATCHED WRAPPER: $e")
        }

    /**
     * Waits 2000 ms so early onChildAdded events can fill the cache, then keeps only entries
     * meeting the same WAITING and not-expired test used on add.
     */
    fun fetchRooms() {
        // Returns at once; the work runs in its own coroutine, in parallel with the subscription's
        // handlers.
        launch {
            delay(2000L)
            Log2.debug("fetchRooms start after delay $coroutineContext")
            MultiplayerState.roomsByBoard.forEach { (_, u) ->
                val iterator = u.iterator()
                while (iterator.hasNext()) {
                    val e = iterator.next()
                    Log2.debug("fetchRooms iterate, room = ${RoomFormatter.format(e.value)}")
                    // For example, a room whose status is not WAITING, or whose creation timestamp
                    // isExpired, is removed through the iterator.
                    if (e.value.status == Status.WAITING && !DatePatterns.isExpired(e.value.timestampCreated.toLong())) {
                        continue
                    }
                    iterator.remove()
                }
            }
            // If the scope was cancelled in the meantime, nothing is reported and the status stays
            // as it was.
            if (isActive) {
                if (MultiplayerState.roomsByBoard.size > 0) {
                    MultiplayerState.listener.onRoomsFetched(getCachedRoomsCopy())
                }
                // From here on, each handler forwards its event to the listener.
                MultiplayerState.roomsStatus = ObserveRoomsStatus.SHOW
            }
            Log2.debug("fetchRooms end")
        }
    }

    override fun subscribe() {
        // Captured before subscriptionJob is reassigned, so the new coroutine can wait on the old
        // one.
        val previousJob = subscriptionJob
        subscriptionJob = launch {
            // Waits for a cancelled earlier subscription and its cleanup, so that cleanup cannot
            // touch the listeners and cache registered here.
            if (previousJob?.isCancelled == true) {
                previousJob.join()
            }
            // Read once at this point, so a cleanup launched after this line is not awaited here.
            cleanupJob?.join()
            val context = coroutineContext
            val currentJob = context.job
            Log2.debug("subscribe start $context, job=$currentJob")
            try {
                // Suspends for the life of the subscription; each handler launches its own
                // coroutine, so collect does not wait for one event's cache update before taking
                // the next.
                wrapDatabaseListenersWithFlow().collect { childEvent ->
                    when (childEvent) {
                        is ChildEvent.ChildAdded -> {
                            onNewRoomFetched(childEvent.result)
                        }
                        is ChildEvent.ChildChanged -> {
                            onRoomDataChanged(childEvent.result)
                        }
                        is ChildEvent.ChildRemoved -> {
                            onRoomRemoved(childEvent.result)
                        }
                        is ChildEvent.Cancelled -> {
                            Log2.error("roomsFlow onCancelled = ${childEvent.error}")
                            reportError(RoomObserverType.ROOMS, childEvent.error)
                        }
                    }
                }
            } catch (ceException: CancellationException) {
                Log2.error("Rooms subscribe CANCELLED EXCEPTION")
            }
        }
    }

    /**
     * Cancels only the collect coroutine. That closes the callbackFlow, whose awaitClose launches
     * cleanup; handler coroutines already launched keep running under job.
     */
    override fun unsubscribe() {
        Log2.debug("Rooms Unsubscribe start")
        subscriptionJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }

    /**
     * True from listener registration until cleanup clears the map.
     */
    fun hasListeners(): Boolean = listeners.size > 0
}
