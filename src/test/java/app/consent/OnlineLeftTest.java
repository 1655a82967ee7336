/*
 * Takes the app online, joins a waiting room as noughts with 3 rounds of 15 s turns, then writes
 * USER_LEFT to that room's status node. The game must then show "Interrupted", and its Online
 * button must lead back to the online lobby.
 */
package app.consent;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;

import app.multiplayer2.ScreenManager.SceneId;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineLeftTest {
    /** Alice leaves mid-game: her game marks the room USER_LEFT, and this player is told. */
    @Test
    public void opponentLeavingIsTold() {
        GameDriver g = goOnline();
        String alice = joinAlicesRoom(g, Seed.NOUGHT, 3, 15);
        assertEquals(SceneId.ONLINE_GAME, g.scene());
        assertFalse(g.shows("Interrupted"));

        db(alice + "/status").setValue("USER_LEFT");
        // The wait lets the status change reach the game before the text is checked.
        g.wait(800);
        assertTrue(g.texts().toString(), g.shows("Interrupted"));
        g.tap("Online");
        assertEquals(SceneId.ONLINE_MULTIPLAYER, g.scene());
    }
}
