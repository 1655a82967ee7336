package app.multiplayer

import board.BoardSize
import com.google.firebase.database.DatabaseReference
import time.ZoneOffset
import time.ZonedDateTime

object RoomPaths {

    private var playerId: String? = null
    private var roomPath: String? = null
    private var ownRoomPath: String? = null
    private var roundsPath: String? = null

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
     * Path to own room.
     */
    fun getOwnRoomPath(): String? {
        return ownRoomPath
    }

    /**
     * Path to rounds node of a room.
     */
    fun getRoundsPath(): String? {
        return roundsPath
    }

    /**
     * Path to the guest turns node.
     */
    fun getTurnsGuestPath(): String {
        // If roundsPath is null this yields "null/turnsGuest" and never throws; callers must set
        // the rounds path first.
        return "$roundsPath/turnsGuest"
    }

    /**
     * Path to status indicator of a room.
     */
    fun getRoomStatusPath(): String {
        return "$roomPath/status"
    }

    /**
     * Path to room node.
     */
    fun getRoomPath(): String? {
        return roomPath
    }

    /**
     * Id of the current player.
     */
    fun getPlayerId(): String? {
        return playerId
    }

    /**
     * Path to opponent display name.
     */
    fun getOpponentDisplayNamePath(): String {
        // Builds from ownRoomPath even when it is null, giving a path under "null".
        return "$ownRoomPath/playerOpponentDisplayName"
    }

    /**
     * Path to status of own room.
     */
    fun getOwnStatusPath(): String {
        return "$ownRoomPath/status"
    }

    /**
     * Path to the owner turns node.
     */
    fun getTurnsOwnerPath(): String {
        return "$roundsPath/turnsOwner"
    }

    /**
     * Path to all rooms of the given board for the current utc day.
     */
    fun getRoomsPath(gameBoard: BoardSize): String {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val day = getDayPattern().format(now)
        val month = getMonthYearPattern().format(now)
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
        val day = getDayPattern().format(now)
        val month = getMonthYearPattern().format(now)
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

    /**
     * Sets the id of the current player.
     */
    fun setPlayerId(playerId: String?) {
        this.playerId = playerId
    }
}
