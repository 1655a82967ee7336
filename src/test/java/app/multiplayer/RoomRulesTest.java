/*
 * Tests the room rules that need no device: RoomValidator's required fields, DatePatterns' expiry
 * threshold, and the database paths RoomPaths builds from a board and the current UTC day. room()
 * sets every required field, so each case can null exactly one. The expiry test changes the
 * threshold on the shared DatePatterns.INSTANCE and sets it back to 60 at its end.
 */
package app.multiplayer;

import static org.junit.Assert.*;

import app.board.BoardSize;
import com.google.firebase.database.FirebaseDatabase;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.multiplayer.data.Status;
import com.veldenix.shared.multiplayer.data.db.Room;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class RoomRulesTest {
    private static Room room() {
        Room r = new Room();
        r.status = Status.WAITING;
        r.playerCreatorDisplayName = "Alice";
        r.playerCreatorSeed = Seed.CROSS;
        r.timestampCreated = DatePatterns.INSTANCE.nowEpochSecond();
        r.serverKey = "k1";
        return r;
    }

    /** A room is shown only with every required field; the opponent's name is not required. */
    @Test
    public void validationNeedsEveryRequiredField() {
        assertFalse(RoomValidator.INSTANCE.hasMissingRequiredFields(room()));
        for (String field : new String[] {"status", "playerCreatorDisplayName", "playerCreatorSeed", "timestampCreated", "serverKey"}) {
            Room r = room();
            try {
                // Reflection nulls the public field by name. A name that is not on Room fails the
                // test rather than being skipped.
                Room.class.getField(field).set(r, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertTrue(field, RoomValidator.INSTANCE.hasMissingRequiredFields(r));
        }
    }

    /** Rooms older than the lifespan expire (60 s until the online config sets minutes). */
    @Test
    public void roomsExpireAfterTheLifespan() {
        long now = DatePatterns.INSTANCE.nowEpochSecond();
        // With the 60 s default, a room 30 s old is live and one 90 s old is expired.
        assertFalse(DatePatterns.INSTANCE.isExpired(now - 30));
        assertTrue(DatePatterns.INSTANCE.isExpired(now - 90));
        // 5 minutes is 300 s: the 90 s room is now live, and 301 s is just past the limit.
        DatePatterns.INSTANCE.setThresholdSeconds(5 * 60);
        assertFalse(DatePatterns.INSTANCE.isExpired(now - 90));
        assertTrue(DatePatterns.INSTANCE.isExpired(now - 301));
        DatePatterns.INSTANCE.setThresholdSeconds(60);
    }

    /** Rooms live under board, UTC month and day; a cleared rounds path gives no turn paths. */
    @Test
    public void pathsFollowBoardAndUtcDay() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        String rooms = RoomPaths.INSTANCE.getRoomsPath(BoardSize.BOARD_7x7);
        assertEquals("BOARD_7x7/" + DateTimeFormatter.ofPattern("MM-yy").format(now) + "/"
                + DateTimeFormatter.ofPattern("dd-MM-yy").format(now) + "/rooms", rooms);
        // A room reference under these rooms maps back to the board it was built for.
        assertEquals(BoardSize.BOARD_7x7, RoomPaths.INSTANCE.gameBoardOf(FirebaseDatabase.getInstance().getReference().child(rooms + "/k1")));
        RoomPaths.INSTANCE.setRoundsPath(BoardSize.BOARD_7x7, "k1");
        // The rounds path is the rooms path with rooms replaced by rounds/k1, and the owner's
        // turns sit under it.
        assertEquals(rooms.replace("/rooms", "/rounds/k1/turnsOwner"), RoomPaths.INSTANCE.getTurnsOwnerPath());
        RoomPaths.INSTANCE.clearRoundsPath();
        assertNull(RoomPaths.INSTANCE.getTurnsOwnerPath());
        assertNull(RoomPaths.INSTANCE.getTurnsGuestPath());
    }
}
