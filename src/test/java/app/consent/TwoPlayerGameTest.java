package app.consent;

import static app.consent.OnePlayerGameTest.count;
import static app.consent.OnePlayerGameTest.grid;
import static app.consent.OnePlayerGameTest.scene;
import static app.consent.OnePlayerGameTest.scores;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import com.veldenix.tictactoe.GameDriver;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two players on one device: Two players, then Start, then taps on the board. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerGameTest {

    /** Taps the cells in turn; each tap places the seed of the side whose turn the label named. */
    private static void play(GameDriver g, int[][] moves, char first) {
        char seed = first;
        for (int[] m : moves) {
            // The label is checked before each tap, so a move by the wrong side fails here rather
            // than at the cell check.
            assertTrue(g.texts().toString(), g.shows("Turn of " + seed));
            g.tap(scene().cells[m[0]][m[1]]);
            assertEquals(seed, grid()[m[0]][m[1]]);
            seed = seed == 'X' ? 'O' : 'X';
        }
    }

    @Test
    public void tapsAlternateTheLabelFollowsARoundEndsOnALineOrAFullBoardAndTheNextStarts() {
        // Written before the game starts, so the first screens already read it.
        GameDriver.prefs().edit().putBoolean("isShowHowToPlay", false).commit();
        GameDriver g = GameDriver.startWithAge(30);
        g.tap("Multiplayer");
        g.wait(1200);
        g.tap("Two players");
        g.tap("Start");
        assertEquals(ScreenManager.SceneId.GAME, g.scene());

        play(g, new int[][]{{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}}, 'X');
        assertTrue(g.texts().toString(), g.shows("X wins"));
        // After a win the board takes no more marks: the tapped cell stays empty and the scores do
        // not change.
        g.tap(scene().cells[2][2]);
        assertEquals('.', grid()[2][2]);
        // X's win goes into the first slot; the draw below goes into the second.
        assertEquals("[1, 0, 0]", Arrays.toString(scores(g)));

        g.tap(g.image(ResourcesManager.getInstance().newBoardRegion));
        assertEquals(9, count(grid(), '.'));
        // X O X / X O O / O X X: no line, a full board
        play(g, new int[][]{{1, 1}, {0, 0}, {0, 1}, {2, 1}, {1, 2}, {1, 0}, {2, 0}, {0, 2}, {2, 2}}, 'O');
        assertTrue(g.texts().toString(), g.shows("Draw!"));
        assertEquals("[1, 1, 0]", Arrays.toString(scores(g)));
    }
}
