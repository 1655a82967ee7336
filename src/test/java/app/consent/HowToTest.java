/*
 * Runs the first-time tutorial. One player without the how-to preference opens HOW_TO with two
 * crosses already placed. Only the marked cell completes the row. Timed steps then change the text
 * and clear the board, and Start game leads through pre-game into a game that waits for the
 * player. It reuses grid, count and cells from OnePlayerGameTest.
 */
package app.consent;

import static app.consent.OnePlayerGameTest.count;
import static app.consent.OnePlayerGameTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.multiplayer2.ScreenManager.SceneId;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The how-to a first-time player gets before the first game. */
@RunWith(RobolectricTestRunner.class)
public class HowToTest {

    private static GameScene.Cell cell(int row, int col) {
        return OnePlayerGameTest.cells()[row][col];
    }

    @Test
    public void theTutorialRunsItsStepsAndLeadsOnToTheGame() {
        // No how-to preference is written, so the tutorial is shown.
        GameDriver g = GameDriver.startWithAge(30);
        g.tap("One player");
        assertEquals(SceneId.HOW_TO, g.scene());
        assertTrue(g.texts().toString(), g.shows("How to play") && g.shows("Touch the marked cell"));
        assertEquals(2, count(grid(), 'X'));
        // A tap on a cell the tutorial does not mark places nothing.
        g.tap(cell(2, 2));
        assertEquals(2, count(grid(), 'X'));
        // The marked cell completes the top row of crosses.
        g.tap(cell(0, 2));
        assertEquals("XXX", new String(grid()[0]));
        // The steps advance by time alone, about 4 s apart, so these waits decide which text is on
        // screen.
        g.wait(4500);
        assertTrue(g.texts().toString(), g.shows("3 in a row wins"));
        g.wait(4000);
        assertTrue(g.texts().toString(), g.shows("O starts the round"));
        // By this step the board is empty again: all 9 cells read '.'.
        assertEquals(9, count(grid(), '.'));
        g.wait(4000);
        assertTrue(g.texts().toString(), g.shows("Ready to play?"));
        g.tap("Start game");
        assertEquals(SceneId.PRE_GAME, g.scene());
        g.tap("Start");
        assertEquals(SceneId.GAME, g.scene());
        assertTrue(g.texts().toString(), g.shows("Your turn"));
    }
}
