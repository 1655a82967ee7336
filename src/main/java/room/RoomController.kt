/*
 * Declares the online calls the game makes. LifecycleManager forwards each one to one or two
 * service calls, and some pairs end in the same call.
 */
package room

import app.board.BoardSize
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus
import com.veldenix.shared.multiplayer.data.Seed
import com.veldenix.shared.multiplayer.data.db.Move

/**
 * Online play as the game asks for it (ServiceManager.multiPlayerApi): the lobby, own room, joining
 * and the moves of a match.
 */
interface RoomController {
    /**
     * In LifecycleManager this registers the listener before any request; reset does so too.
     */
    fun connectMultiplayer()
    fun reset()
    /**
     * Given in minutes; LifecycleManager sends minutes times 60 seconds to the service.
     */
    fun setCreatedRoomLifespanMinutes(minutes: Int)
    fun observeBoards(gameBoards: List<BoardSize>, status: ObserveRoomsStatus)
    /**
     * Same as observeBoards, but also fetches the rooms at once.
     */
    fun observeRooms(gameBoards: List<BoardSize>, status: ObserveRoomsStatus)
    fun observeRooms(status: ObserveRoomsStatus)
    fun setObserveStatus(status: ObserveRoomsStatus)
    fun stopObserving()
    fun createRoom(gameBoard: BoardSize, totalRounds: Int, turnTimeout: Int, creatorSeed: Seed)
    /**
     * cancelRoom and leaveRoom both end in the service's exitRoomsTable.
     */
    fun cancelRoom(isRemoveMyRoom: Boolean)
    fun leaveRoom(isRemoveMyRoom: Boolean)
    fun joinRoom(gameBoard: BoardSize, roomKey: String)
    fun cancelJoin()
    fun acceptJoinRequest()
    fun declineJoinRequest()
    fun sendMove(move: Move)
    fun onRoundReset()
    fun finishGame(isCreator: Boolean)
    /**
     * This, not leaveRoom, reaches the service's leaveRoom.
     */
    fun leaveGame(isCreator: Boolean)
}
