package app.multiplayer

import app.board.BoardSize
import com.google.firebase.database.DatabaseReference
import java.time.ZoneOffset
import java.time.ZonedDateTime

object RoomPaths {

    /**
     * Id of the current player.
     */
    var playerId: String? = null

    /**
     * Path to room node.
     */
    var roomPath: String? = null
        private set

    /**
     * Path to own room.
     */
    var ownRoomPath: String? = null
        private set

    /**
     * Path to rounds node of a room.
     */
    var roundsPath: String? = null
        private set

    /**
     * The game board based on the given reference.
     */
    fun gameBoardOf(currDbRef: DatabaseReference): BoardSize {
        // Expects a reference four levels below the board node, such as
        // board/month/day/rooms/roomKey; a shallower reference gives a null key, so valueOf fails
        // on "null".
        return BoardSize.valueOf(currDbRef.parent?.parent?.parent?.parent?.key.toString())
    }

    /**
     * Path to the guest turns node.
     */
    val turnsGuestPath: String?
        // Null while the rounds path is cleared.
        get() = roundsPath?.let { "$it/turnsGuest" }

    /**
     * Path to status indicator of a room.
     */
    val roomStatusPath: String
        get() = "$roomPath/status"

    /**
     * Path to opponent display name.
     */
    val opponentDisplayNamePath: String
        // Builds from ownRoomPath even when it is null, giving a path under "null".
        get() = "$ownRoomPath/playerOpponentDisplayName"

    /**
     * Path to status of own room.
     */
    val ownStatusPath: String
        get() = "$ownRoomPath/status"

    /**
     * Path to the owner turns node.
     */
    val turnsOwnerPath: String?
        get() = roundsPath?.let { "$it/turnsOwner" }

    /**
     * Path to all rooms of the given board for the current utc day.
     */
    fun getRoomsPath(gameBoard: BoardSize): String {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val day = DatePatterns.getDayPattern().format(now)
        val month = DatePatterns.getMonthYearPattern().format(now)
        // For example, on 5 March 2024 in UTC this gives "<board>/03-24/05-03-24/rooms".
        return "$gameBoard/$month/$day/rooms"
    }

    /**
     * Clears room path.
     */
    fun clearRoomPath() {
        roomPath = null
    }

    /**
     * Clears own room path and player id.
     */
    fun clearOwnRoomAndPlayer() {
        // Player id is cleared together with the own room path, so both must be set again before
        // hosting a new room.
        ownRoomPath = null
        playerId = null
    }

    /**
     * Clears the rounds path.
     */
    fun clearRoundsPath() {
        roundsPath = null
    }

    /**
     * Paths are based on the day and are set for the game board and room given.
     */
    fun setRoundsPath(gameBoard: BoardSize, roomKey: String) {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val day = DatePatterns.getDayPattern().format(now)
        val month = DatePatterns.getMonthYearPattern().format(now)
        // Rounds sit beside rooms under the same day node, so a room and its rounds share one room
        // key.
        roundsPath = "$gameBoard/$month/$day/rounds".let { "$it/$roomKey" }
    }

    /**
     * Paths are based on the day and are set for the game board and room given.
     */
    fun setRoomPath(gameBoard: BoardSize, roomKey: String) {
        // The day is read at call time, so paths set on either side of UTC midnight point at
        // different day nodes.
        roomPath = "${getRoomsPath(gameBoard)}/$roomKey"
    }

    /**
     * Paths are based on the day and are set for the game board and room given.
     */
    fun setOwnRoomPath(gameBoard: BoardSize, roomKey: String) {
        ownRoomPath = "${getRoomsPath(gameBoard)}/$roomKey"
    }
}
