/*
 * Plays a full 3-round online match as noughts against a scripted creator. The creator's moves are
 * written straight to the database through creator(). tapCell taps a cell of the online board and
 * waits for it to settle. The test checks the turn countdown, that a guest move is written to the
 * turnsGuest node only on the guest's turn, the running score, a round lost by timeout, the final
 * result and the return to the lobby.
 */
package app.consent;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;

import app.multiplayer.RoomPaths;
import app.multiplayer2.ScreenManager;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.multiplayer.data.db.Move;
import com.veldenix.tictactoe.GameDriver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
    private GameDriver g;
    private String owner;

    private void tapCell(int r, int c) {
        g.tap(ScreenManager.getInstance().getOnlineGameScene().cells[r][c]);
        g.wait(300);
    }

    /** The creator's move, as its game writes it. */
    private void creator(int r, int c, int round) {
        db(owner).setValue(new Move(r, c, round));
        g.wait(400);
    }

    /** Joined as O against Alice's X: 3 rounds of 15 s turns, won 2 to 1, then back to the lobby. */
    @Test
    public void movesCrossTurnsRunOutAndRoundsEndInTheResult() {
        g = goOnline();
        joinAlicesRoom(g, Seed.CROSS, 3, 15);
        // Both turn nodes sit under the rounds path, which is known only after joining, so they
        // are built here.
        owner = RoomPaths.INSTANCE.getRoundsPath() + "/turnsOwner";
        String guest = RoomPaths.INSTANCE.getRoundsPath() + "/turnsGuest";
        assertTrue(g.texts().toString(), g.shows("1/3") && g.shows("Opponent's turn 15"));
        g.wait(1200);
        // After 1.2 s the countdown must no longer read 15.
        assertTrue(g.texts().toString(), g.shows("Opponent's turn 1") && !g.shows("Opponent's turn 15"));
        tapCell(2, 2); // before Alice's first move: not my turn
        // A tap while it is the creator's turn writes nothing to the guest node.
        assertNull(read(g, guest));

        creator(0, 0, 1);
        tapCell(1, 0);
        // The stored move reads back as a map of longs, tagged with round 1.
        assertEquals(Map.of("row", 1L, "col", 0L, "round", 1L), read(g, guest));
        creator(0, 1, 1);
        tapCell(1, 1);
        creator(2, 2, 1);
        tapCell(1, 2);
        // O takes the middle row (1,0), (1,1), (1,2). X is on the left of the score and O on the
        // right, so the score becomes 0 0 1.
        assertTrue(g.texts().toString(), g.shows("O wins the round!") && g.shows("X 0   0   1 O"));

        g.wait(2500); // round 2 is mine: I let its 15 s run out
        assertTrue(g.texts().toString(), g.shows("2/3") && g.shows("Your turn"));
        // Waiting 17 s through a 15 s turn with no tap hands the round to X, so the score becomes
        // 1 0 1.
        g.wait(17000);
        assertTrue(g.texts().toString(), g.shows("X 1   0   1 O"));

        g.wait(2000);
        assertTrue(g.texts().toString(), g.shows("3/3"));
        // In round 3, X plays (0,0), (2,2), (0,2) and makes no line, while O again fills the
        // middle row and wins the match 2 to 1.
        creator(0, 0, 3);
        tapCell(1, 0);
        creator(2, 2, 3);
        tapCell(1, 1);
        creator(0, 2, 3);
        tapCell(1, 2);
        g.wait(500);
        assertTrue(g.texts().toString(), g.shows("X 1   0   2 O") && g.shows("You won!"));
        g.tap("Online");
        assertEquals(ScreenManager.SceneId.ONLINE_MULTIPLAYER, g.scene());
    }
}
