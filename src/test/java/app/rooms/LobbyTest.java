/*
 * Checks the lobby's room list against rooms that OnlineRig writes as other players. Only waiting,
 * unexpired rooms of the shown board are listed, and the list follows status changes, deletions
 * and board switches. It also covers renaming, the share intent carrying the name, and Auto
 * matching.
 */
package app.rooms;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.board.BoardSize;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    @Test
    public void listsTodaysOpenRoomsAndFollowsThem() {
        GameDriver g = goOnline();
        rename(g, "Zoe");
        assertTrue(g.shows("Welcome Zoe"));
        assertEquals("Zoe", Settings.getInstance().getUserName());
        g.tap(g.image(ResourcesManager.getInstance().multiplayerShareRegion));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(share), share.toUri(0).contains("Zoe"));

        String alice = room(BoardSize.BOARD_3x3, "Alice", Seed.CROSS, 5, 30, 0);
        // This room was created 600 s ago, so it is expired and stays hidden.
        room(BoardSize.BOARD_3x3, "Oldie", Seed.CROSS, 5, 30, 600);
        // Bob's room is on 7x7, so it is hidden while the 3x3 board is shown.
        room(BoardSize.BOARD_7x7, "Bob", Seed.NOUGHT, 3, 20, 0);
        g.wait(2500);
        assertTrue(g.shows("Alice"));
        assertFalse(g.shows("Oldie"));
        assertFalse(g.shows("Bob"));

        String carol = room(BoardSize.BOARD_3x3, "Carol", Seed.NOUGHT, 7, 15, 0);
        // A room turned ACTIVE leaves the list.
        db(alice + "/status").setValue("ACTIVE");
        g.wait(800);
        assertTrue(g.shows("Carol"));
        assertFalse(g.shows("Alice"));

        tapSide(g, "All boards", true);
        tapSide(g, "3x3", true);
        assertFalse(g.shows("Carol"));
        tapSide(g, "7x7", false);
        assertTrue(g.shows("Carol"));

        // Setting the room to null deletes it, and the list drops Carol.
        db(carol).setValue(null);
        g.wait(800);
        assertFalse(g.shows("Carol"));

        // Auto on a locked board finds nothing; Auto still works on the next board
        room(BoardSize.BOARD_3x3, "Dave", Seed.CROSS, 3, 15, 0);
        g.wait(800);
        tapSide(g, "3x3", true);
        g.tap("Auto");
        tapSide(g, "7x7", false);
        g.tap("Auto");
        g.wait(500);
        // The request goes to Dave's 3x3 room, so the second Auto ran on the 3x3 board.
        assertTrue(g.shows("Waiting for Dave to confirm."));
    }
}
