/*
 * Checks that the tenth win on 3x3 easy raises the saved rank from SPIRIT to STUDENT and unlocks
 * 7x7. Nine wins go into the database before startup. The preferences turn off the rate dialog and
 * how-to-play screen and make X move first. The pause dialog must name the next rank and its
 * condition. Rounds of best moves are then played until one ends with a line of X, after which the
 * rank message and the newly unlocked board are checked.
 */
package app.consent;

import static app.consent.OnePlayerGameTest.bestMove;
import static app.consent.OnePlayerGameTest.grid;
import static app.consent.OnePlayerGameTest.hasLine;
import static app.consent.OnePlayerGameTest.playAndCheckAnswer;
import static app.consent.OnePlayerGameTest.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.board.BoardSize;
import app.locale.AppPreferences;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.progress.PlayerStats;
import com.veldenix.tictactoe.GameDriver;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rank a player earns by winning, shown in the game's pause dialog. */
@RunWith(RobolectricTestRunner.class)
public class RankProgressTest {

    @Test
    public void theTenthWinOnThreeByThreeMakesTheSpiritAStudentAndOpensSevenBySeven() {
        // A returning Spirit with nine wins on 3x3 at easy in the game's database.
        AppPreferences db = AppPreferences.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        db.openDatabase(true);
        PlayerStats nine = new PlayerStats();
        nine.games = nine.wins = 9;
        db.saveStats(Collections.singletonMap("BOARD_3x3-EASY", nine));
        db.close();
        GameDriver.prefs().edit().putString("currentRank", "SPIRIT").putBoolean("isShowRateMeDialog4", false)
                .putBoolean("isShowHowToPlay", false).putString("firstStep", "X").commit();
        GameDriver g = GameDriver.startWithAge(30);
        g.tap("One player");
        // With nine wins, 3x3 is still the last unlocked board.
        assertEquals(BoardSize.BOARD_3x3, Settings.getInstance().getLastUnlockedBoard());
        g.tap("Start");

        g.tap(g.image(ResourcesManager.getInstance().gameSettingsRegion));
        g.wait(500);
        // The hint names the condition for STUDENT: 10 wins on 3x3.
        assertTrue(g.texts().toString(), g.shows("Next rank - Student.") && g.shows("Win 10 games on the 3x3 board"));
        g.tap("Resume");
        g.wait(500);

        // A round can end without an X line, so each pass starts a fresh board and plays it out
        // until X completes a line.
        while (!hasLine(grid(), 'X', 3)) {
            g.tap(g.image(ResourcesManager.getInstance().newBoardRegion));
            while (!scene().gameLogic.isOver()) {
                int[] move = bestMove(grid());
                playAndCheckAnswer(g, move[0], move[1], 3);
            }
            // The finished round stays on the grid, so the loop condition reads its result after
            // this short wait.
            g.wait(300);
        }
        assertTrue(g.texts().toString(), g.shows("You got a new rank Student!") && g.shows("Next rank - Conqueror."));
        // Reaching STUDENT also moves the last unlocked board to 7x7.
        assertEquals(BoardSize.BOARD_7x7, Settings.getInstance().getLastUnlockedBoard());
    }
}
