/*
 * Declares the service operations that LifecycleManager forwards the game's online calls to,
 * mostly under other names. LifecycleManager sets the listener before it makes any requests.
 */
package multiplayer

import app.board.BoardSize
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus
import com.veldenix.shared.multiplayer.data.Seed
import com.veldenix.shared.multiplayer.data.db.Move
import room.RoomUiController

/**
 * The net side of online play, as MultiPlayerNetService carries it out over the database.
 */
interface RoomController {
    /**
     * In LifecycleManager, connectMultiplayer and reset both call this first.
     */
    fun setListener(multiPlayerNetListener: RoomUiController)
    fun fetchRooms()
    /**
     * Both cancelRoom and leaveRoom in LifecycleManager end here.
     */
    fun exitRoomsTable(isRemoveMyRoom: Boolean)
    fun createRoom(gameBoard: BoardSize, rows: Int, columns: Int, creatorSeed: Seed)
    /**
     * Takes seconds; LifecycleManager multiplies minutes by 60.
     */
    fun setThresholdSeconds(seconds: Int)
    fun listenForRooms(gameBoards: List<BoardSize>, observeRoomsStatus: ObserveRoomsStatus)
    fun getLatestAppVersionCode()
    fun stopListenForRooms()
    fun declineUserJoinRequest()
    fun makeTurn(myTurn: Move)
    fun resetMove()
    fun setRoomsStatus(observeRoomsStatus: ObserveRoomsStatus)
    fun joinRoom(gameBoard: BoardSize, roomKey: String)
    /**
     * Called on the creator's side after onGameStart; the guest calls subscribeRound after a
     * successful join.
     */
    fun createRounds(gameBoard: BoardSize)
    fun acceptUserJoinRequest()
    /**
     * Reached from leaveGame, during a match.
     */
    fun leaveRoom(isCreator: Boolean)
    fun finishGame(isCreator: Boolean)
    fun subscribeRound(gameBoard: BoardSize)
    fun cancelMyJoinRequest()
}
