/*
 * Builds log lines from room and move fields with string templates; turnTimeout is printed with an
 * "s" suffix, and nulls print as the text null.
 */
package app.rooms

import com.veldenix.shared.multiplayer.data.db.Move
import com.veldenix.shared.multiplayer.data.db.Room

/**
 * One-line texts of rooms and moves for the log.
 */
object RoomFormatter {
    fun format(room: Room): String = with(room) {
        "Room(key=$serverKey, status=$status, creator=$playerCreatorDisplayName, seed=$playerCreatorSeed, " +
            "opponent=$playerOpponentDisplayName, rounds=$totalRounds, turn=${turnTimeout}s, created=$timestampCreated)"
    }

    fun format(move: Move): String = "Move(row=${move.row}, col=${move.col}, round=${move.round})"
}
