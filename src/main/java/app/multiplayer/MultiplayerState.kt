/*
 * Holds process-wide multiplayer state in one object: a database reference, a room UI controller,
 * an optional seed, the boards to observe, and known rooms grouped per board.
 */
package app.multiplayer

import app.board.BoardSize
import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus
import com.veldenix.shared.multiplayer.data.Seed
import com.veldenix.shared.multiplayer.data.db.Room
import com.google.firebase.database.DatabaseReference
import room.RoomUiController

object MultiplayerState {

    /**
     * Like the other lateinit fields here, this must be assigned before its first read, or the
     * read throws UninitializedPropertyAccessException.
     */
    lateinit var dbRef: DatabaseReference

    lateinit var listener: RoomUiController

    var seed: Seed? = null

    lateinit var observeGameBoards: Array<BoardSize>

    // Rooms per game board, keyed by room key
    val roomsByBoard: HashMap<BoardSize, HashMap<String, Room>> = hashMapOf()

    var roomsStatus: ObserveRoomsStatus = ObserveRoomsStatus.ONLY_STORE

}
