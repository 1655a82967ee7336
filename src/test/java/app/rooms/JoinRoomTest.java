/*
 * Plays both sides of a join, with OnlineRig writing the other device's database changes. A joiner
 * is declined, times out and is then accepted. A timeout leaves another player's claim alone. A
 * creator accepts a request and makes the first move. Each step waits in game time so listeners
 * and timers run before the screen or database is read.
 */
package app.rooms;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;

import app.multiplayer.RoomPaths;
import app.multiplayer2.ScreenManager.SceneId;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.tictactoe.GameDriver;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinRoomTest {
    /** The creator declines (as MyRoomObserver writes it), then lets the 30 s run out, then accepts. */
    @Test
    public void joinerIsDeclinedTimesOutThenAccepted() {
        GameDriver g = goOnline();
        // Zoe's request sets Alice's room to READY_TO_START with Zoe as the opponent.
        String alice = requestToJoinAlicesRoom(g, Seed.CROSS, 3, 15);
        assertTrue(g.shows("Waiting for Alice to confirm."));
        Map<?, ?> asked = (Map<?, ?>) read(g, alice);
        assertEquals("READY_TO_START", asked.get("status"));
        assertEquals("Zoe", asked.get("playerOpponentDisplayName"));

        // A null value in updateChildren deletes that child, so one update writes WAITING and
        // removes the opponent's name.
        Map<String, Object> decline = new HashMap<>();
        decline.put("status", "WAITING");
        decline.put("playerOpponentDisplayName", null);
        db(alice).updateChildren(decline);
        g.wait(800);
        assertTrue(g.shows("Alice declined your request"));
        assertFalse(g.shows("Waiting for Alice to confirm."));

        g.tap("Join");
        // Waiting 32 s passes the 30 s limit, and the withdrawn request puts the room back to
        // WAITING with no opponent.
        g.wait(32000);
        assertFalse(g.shows("Waiting for Alice to confirm."));
        Map<?, ?> cancelled = (Map<?, ?>) read(g, alice);
        assertEquals("WAITING", cancelled.get("status"));
        assertNull(cancelled.get("playerOpponentDisplayName"));

        g.tap("Join");
        g.wait(500);
        // Alice's side accepts by writing ACTIVE, which moves the joiner into the game.
        db(alice + "/status").setValue("ACTIVE");
        g.wait(800);
        assertEquals(SceneId.ONLINE_GAME, g.scene());
    }

    /** When the 30 s run out after another player's request took the room, that request stays. */
    @Test
    public void aTimedOutJoinLeavesAnotherPlayersRequest() {
        GameDriver g = goOnline();
        String alice = requestToJoinAlicesRoom(g, Seed.CROSS, 3, 15);
        // Bob's name replaces Zoe's while her request is pending.
        db(alice + "/playerOpponentDisplayName").setValue("Bob");
        g.wait(32000);
        assertFalse(g.shows("Waiting for Alice to confirm."));
        Map<?, ?> room = (Map<?, ?>) read(g, alice);
        assertEquals("READY_TO_START", room.get("status"));
        assertEquals("Bob", room.get("playerOpponentDisplayName"));
    }

    /** Our own room: Bob's request shows; accepting starts the game for both, X (ours) moving first. */
    @Test
    public void creatorAcceptsTheRequest() {
        GameDriver g = goOnline();
        rename(g, "Zoe");
        g.tap("Create");
        // The second Create confirms the dialog with its default settings.
        g.tap("Create");
        g.wait(2500);
        String mine = RoomPaths.INSTANCE.getOwnRoomPath();
        Map<String, Object> join = new HashMap<>();
        join.put("status", "READY_TO_START");
        join.put("playerOpponentDisplayName", "Bob");
        db(mine).updateChildren(join);
        g.wait(800);
        assertTrue(g.texts().toString(), g.shows("Bob"));
        g.tap("Accept");
        g.wait(800);
        assertEquals(SceneId.ONLINE_GAME, g.scene());
        assertEquals("ACTIVE", read(g, mine + "/status"));
        // Tapping the centre cell [1][1] writes the move under the owner's turns as row, col and
        // round 1.
        g.tap(app.multiplayer2.ScreenManager.getInstance().getOnlineGameScene().cells[1][1]);
        g.wait(500);
        assertEquals(Map.of("row", 1L, "col", 1L, "round", 1L), read(g, RoomPaths.INSTANCE.getRoundsPath() + "/turnsOwner"));
    }
}
