/*
 * Declares the reports that online play sends back to the game. LifecycleManager receives them and
 * moves each onto the render thread before it touches scenes, dialogs or Settings.
 */
package room

import app.board.BoardSize
import app.rooms.RoomObserverType
import com.veldenix.shared.multiplayer.data.Seed
import com.veldenix.shared.multiplayer.data.db.Move
import com.veldenix.shared.multiplayer.data.db.Room
import model.ErrorKind
import rooms.RoomErrorType

/**
 * What the room observers report (through MultiplayerState.listener). Calls come on database and
 * coroutine threads.
 */
interface RoomUiController {
    fun setLatestAppVersionCode(latestAppVersionCode: Int)
    fun showJoinError(isShown: Boolean, message: String)
    fun onRoomAdded(gameBoard: BoardSize, room: Room)
    fun onRoomChanged(gameBoard: BoardSize, room: Room)
    fun onRoomRemoved(gameBoard: BoardSize, room: Room)
    fun onRoomsFetched(roomsByBoard: HashMap<BoardSize, Map<String, Room>>)
    /**
     * roomKey may be null; LifecycleManager stores it in Settings either way.
     */
    fun onRoomCreated(isCreated: Boolean, roomKey: String?)
    fun onGameStart(opponentName: String, seed: Seed)
    /**
     * opponentName may be null; LifecycleManager passes it straight to the waiting dialog.
     */
    fun onJoinRequest(opponentName: String?)
    fun onOpponentLeft()
    fun onJoinRoomResult(isJoined: Boolean, creatorName: String)
    fun onJoinRequestSent(creatorName: String)
    fun onJoinRequestReset(creatorName: String)
    /**
     * In LifecycleManager only true has an effect, replaying the game's pending move.
     */
    fun setTurnSent(isSent: Boolean)
    fun setOpponentMove(move: Move)
    /**
     * In LifecycleManager, false shows an error dialog instead of telling the game the rounds
     * exist.
     */
    fun setRoundsCreated(isCreated: Boolean)
    fun showError(source: RoomObserverType, error: RoomErrorType)
    fun onError(source: RoomObserverType, kind: ErrorKind)
}
