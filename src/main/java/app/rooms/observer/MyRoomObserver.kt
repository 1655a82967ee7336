/*
 * Manages the player's own multiplayer room in a Firebase Realtime Database: creating it, watching
 * it, answering join requests, leaving, and deleting it with its rounds. Each public action
 * launches a coroutine in this object's scope, so calls return at once and results reach
 * MultiplayerState.listener. createRoom writes the room and, on success, stores the paths and
 * starts subscribe, which copies status and opponent name into the cached room and raises join or
 * opponent-left callbacks. The cached room, the leaving flag and the RoomPaths values are shared
 * state that reset clears after removeRoomWithRounds.
 */
package app.rooms.observer

import app.board.BoardSize
import app.config.GameServices
import logging.Log2
import app.multiplayer.DatePatterns
import app.multiplayer.MultiplayerState
import app.multiplayer.Result
import app.multiplayer.RoomPaths
import app.multiplayer.reportError
import app.multiplayer.setValueBlocking
import app.multiplayer.updateChildrenBlocking
import app.multiplayer.valueEventFlow
import app.rooms.RoomObserverType
import app.rooms.observer.disposable.MyRoomObserverDisposable
import app.rooms.observer.disposable.RoomObserver
import app.rooms.observer.disposable.RoundObserverDisposable
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus
import com.veldenix.shared.multiplayer.data.Seed
import com.veldenix.shared.multiplayer.data.Status
import com.veldenix.shared.multiplayer.data.Status.READY_TO_START
import com.veldenix.shared.multiplayer.data.Status.USER_LEFT
import com.veldenix.shared.multiplayer.data.db.Room
import com.google.firebase.database.DatabaseException
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyRoomObserver(private val roundObserverDisposable: RoundObserverDisposable) : MyRoomObserverDisposable,
                                                                                     RoomObserver {
  /**
   * Local copy of the room written by createRoom; while null, accept and decline return without
   * doing anything.
   */
  private var room: Room? = null
  private var subscriptionJob: Job? = null
  /**
   * Lets subscribe tell this player's own USER_LEFT write apart from the opponent leaving; reset
   * sets it back to false.
   */
  private var leaving: Boolean = false

  override val job = Job()
  override val exceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
                                  AbstractCoroutineContextElement(CoroutineExceptionHandler) {
	override fun handleException(context: CoroutineContext, exception: Throwable) {
	  Log2.error("MyRoomObserver CoroutineExceptionHandler: $context, $exception")
	}
  }
  /**
   * Every launch here runs on Dispatchers.Default under this Job, and uncaught exceptions are only
   * logged by the handler above.
   */
  override val coroutineContext = Dispatchers.Default + job + exceptionHandler

  fun createRoom(gameBoard: BoardSize, totalRounds: Int, turnTimeout: Int, creatorSeed: Seed) {
	launch {
	  Log2.debug("MyRoom create my new room: $coroutineContext")
	  val key = RoomPaths.getRoomsPath(gameBoard)
	  // push() creates a fresh unique child key under the board's rooms path, used both as this
	  // player's id and as the room's serverKey.
	  RoomPaths.playerId = MultiplayerState.dbRef.child(key).push().key
	  if (RoomPaths.playerId == null) {
		MultiplayerState.listener.onRoomCreated(false, null)
		cancel()
	  }
	  val path = "$key/${RoomPaths.playerId}"
	  val newRoom = Room()
	  newRoom.serverKey = RoomPaths.playerId
	  newRoom.status = Status.WAITING
	  newRoom.totalRounds = totalRounds
	  newRoom.turnTimeout = turnTimeout
	  newRoom.playerCreatorSeed = creatorSeed
	  newRoom.timestampCreated = DatePatterns.nowEpochSecond()
	  newRoom.playerCreatorDisplayName = GameServices.getInstance().getDisplayName()
	  room = newRoom
	  try {
		// Seed and paths are stored only after the write succeeds, and subscribe is called last
		// because it reads ownRoomPath with !!.
		if (MultiplayerState.dbRef.child(path).setValueBlocking(room!!)) {
		  Log2.debug("MyRoom creation room SUCCESS")
		  MultiplayerState.seed = creatorSeed
		  RoomPaths.setOwnRoomPath(gameBoard, room!!.serverKey)
		  RoomPaths.setRoundsPath(gameBoard, room!!.serverKey)
		  MultiplayerState.listener.onRoomCreated(true, room!!.serverKey)
		  subscribe()
		}
		else {
		  Log2.error("MyRoom creation room FAILED")
		  RoomPaths.clearOwnRoomAndPlayer()
		  MultiplayerState.listener.onRoomCreated(false, null)
		}
	  }
	  catch (x: CancellationException) {
		Log2.error("MyRoom create room cancelled: $x")
		RoomPaths.clearOwnRoomAndPlayer()
		MultiplayerState.listener.onRoomCreated(false, null)
	  }
	}
  }

  fun acceptUserJoinRequestToMyRoom() {
	launch {
	  Log2.debug("MyRoom acceptUserJoinRequestToMyRoom start: $coroutineContext")
	  val roomPath = RoomPaths.ownRoomPath
	  if (room == null || roomPath == null)
		return@launch
	  MultiplayerState.roomsStatus = ObserveRoomsStatus.ONLY_STORE
	  // Status is changed locally before the write and rolled back to WAITING if the write fails
	  // or is cancelled.
	  room?.status = Status.ACTIVE
	  try {
		if (MultiplayerState.dbRef.child(RoomPaths.ownStatusPath).setValueBlocking(Status.ACTIVE)) {
		  // Expects the opponent name to have arrived through subscribe's READY_TO_START handling
		  // and the seed to have been stored by createRoom.
		  val opponent = room!!.playerOpponentDisplayName!!
		  MultiplayerState.listener.onGameStart(opponent, MultiplayerState.seed!!)
		}
		else {
		  Log2.error("MyRoom accept user join request to my room FAILED")
		  room?.status = Status.WAITING
		}
	  }
	  catch (x: CancellationException) {
		Log2.error("MyRoom accept user join request cancelled EXCEPTION: $x")
		room?.status = Status.WAITING
	  }
	}
  }

  fun declineUserJoinRequestToMyRoom() {
	launch {
	  Log2.debug("MyRoom declineUserJoinRequestToMyRoom start: $coroutineContext")
	  val roomPath = RoomPaths.ownRoomPath
	  if (room == null || roomPath == null)
		return@launch
	  // Both children go in one multi-path update, so status and the removed opponent name change
	  // together; a null value deletes that child.
	  val map: Map<String, Any?> = hashMapOf(RoomPaths.ownStatusPath to Status.WAITING.toString(),
	                                         RoomPaths.opponentDisplayNamePath to null)
	  room?.playerOpponentDisplayName = null
	  try {
		if (MultiplayerState.dbRef.updateChildrenBlocking(map)) {
		  Log2.debug("MyRoom decline user request, status has been set to = WAITING")
		}
		else {
		  Log2.error("MyRoom decline user request, update status FAILED")
		  // One retry after three seconds; if that also fails, the room is deleted and the
		  // listener hears onRoomCreated(false, null).
		  delay(3 * 1000)
		  if (MultiplayerState.dbRef.updateChildrenBlocking(map)) {
			Log2.debug("MyRoom decline user request, status has been set to = WAITING")
		  }
		  else {
			Log2.error("MyRoom decline user request, RETRY update status FAILED")
			removeRoomWithRounds()
			MultiplayerState.listener.onRoomCreated(false, null)
		  }
		}
	  }
	  catch (x: CancellationException) {
		Log2.error("MyRoom decline user request cancelled EXCEPTION: $x")
		removeRoomWithRounds()
		MultiplayerState.listener.onRoomCreated(false, null)
	  }
	}
  }

  fun leaveRoomDuringGame() {
	launch {
	  Log2.debug("MyRoom leave my room start: $coroutineContext")
	  leaving = true
	  // Up to three attempts to mark the room as left.
	  run {
		repeat(3) {
		  if (MultiplayerState.dbRef.child(RoomPaths.ownStatusPath).setValueBlocking(USER_LEFT.toString()))
			return@run
		}
	  }
	  unsubscribe()
	}
  }

  override fun subscribe() {
	// The job is kept so unsubscribe can end just this collection without cancelling the whole
	// scope.
	subscriptionJob = launch {
	  Log2.debug("MyRoom subscribe: $coroutineContext")
	  try {
		val path = RoomPaths.ownRoomPath!!
		MultiplayerState.dbRef.child(path).valueEventFlow(RoomObserverType.MY_ROOM).collect {
		  if (it is Result.DataChanged) {
			var value: Room? = null
			try {
			  // Data that cannot be mapped to Room is logged and skipped.
			  value = it.data?.getValue(Room::class.java)
			}
			catch (x: DatabaseException) {
			  Log2.exception(x)
			}
			if (value != null) {
			  // Only status and opponent name are copied; other cached fields keep their local
			  // values.
			  room?.let { room ->
				room.status = value.status
				room.playerOpponentDisplayName = value.playerOpponentDisplayName
			  }
			  Log2.debug("MyRoom changed: ${room?.status}, opponent=${room?.playerOpponentDisplayName}")
			  when (value.status) {
				READY_TO_START -> MultiplayerState.listener.onJoinRequest(value.playerOpponentDisplayName)
				// The opponent left: after the callback, cancelling the collection leads through
				// the catch below to room removal.
				USER_LEFT      -> if (!leaving) {
				  MultiplayerState.listener.onOpponentLeft()
				  unsubscribe()
				}
				else           -> {
				}
			  }
			}
		  }
		  else if (it is Result.Cancelled) {
			Log2.error("MyRoom listener onCancelled: ${it.error}")
			reportError(RoomObserverType.MY_ROOM, it.error)
			// A cancelled database listener also ends in the room and its rounds being deleted.
			removeRoomWithRounds()
		  }
		}
	  }
	  catch (x: CancellationException) {
		Log2.error("MyRoom subscribe CANCELLED: $x")
		removeRoomWithRounds()
	  }
	}
  }

  override fun unsubscribe() {
	Log2.debug("MyRoom unsubscribe start")
	// Cancels only a running collection, so a second call does nothing.
	if (subscriptionJob != null && subscriptionJob!!.isActive)
	  subscriptionJob!!.cancel()
  }

  private fun removeRoomWithRounds() {
	// NonCancellable detaches this coroutine from job, so the deletion still runs when called from
	// a cancelled subscription.
	launch(NonCancellable) {
	  Log2.debug("MyRoom removeRoomWithRounds start: $coroutineContext")
	  val roomPath = RoomPaths.ownRoomPath ?: return@launch

	  // Null values delete their paths; with rounds known, the map holds two null entries removed
	  // in one update.
	  val childUpdates = hashMapOf(roomPath to null)
	  if (RoomPaths.roundsPath != null) childUpdates[RoomPaths.roundsPath!!] = null
	  try {
		if (MultiplayerState.dbRef.updateChildrenBlocking(childUpdates)) {
		  Log2.debug("MyRoom REMOVE SUCCEED")
		  reset()
		}
		else {
		  Log2.debug("MyRoom REMOVE FAILED")
		  delay(3 * 1000)
		  if (MultiplayerState.dbRef.updateChildrenBlocking(childUpdates)) {
			Log2.debug("MyRoom REMOVE SUCCEED")
			reset()
		  }
		  else {
			Log2.debug("MyRoom RETRY REMOVE FAILED")
			// reset runs on every outcome, so local state is cleared even if the remote data
			// remains.
			reset()
		  }
		}
	  }
	  catch (x: CancellationException) {
		Log2.error("MyRoom REMOVE CANCELLED: $x")
		reset()
	  }
	}
  }

  /**
   * Clears only local state and paths and disposes the round observer; the database is not touched
   * here.
   */
  private fun reset() {
	Log2.debug("MyRoom reset")
	room = null
	MultiplayerState.seed = null
	leaving = false
	RoomPaths.clearOwnRoomAndPlayer()
	roundObserverDisposable.dispose()
  }

  /**
   * Disposing stops the subscription, and that cancellation triggers room removal through
   * subscribe's catch.
   */
  override fun dispose() = unsubscribe()
}
