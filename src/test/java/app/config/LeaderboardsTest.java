/*
 * Plays a one-player 3x3 game offline and checks that its score waits in the activity's
 * preferences. It then starts online, opens My profile, and checks that the score reached the
 * leaderboard client and the stored copy was removed. startOfflineGame writes the preferences
 * before GameDriver starts. grid and mark read the marks off the game scene's cells, and playRound
 * chooses every X move by a full minimax search through value and line. The last steps check the
 * profile's Position after a score is submitted to the global leaderboard, and that Top players
 * opens an activity for result.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.consent.GameScene;
import app.games.Games;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.progress.LeaderboardManager;
import app.theme.XoSet;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A finished game's score is kept while offline and sent to Play Games on sign-in; the profile shows the rank. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

    /** Starts offline, opens One player on the easy 3x3 board and starts the game. */
    public static GameDriver startOfflineGame() {
        // The preferences must be committed before startWithAge builds the game, because they are
        // read at start: how-to off, crosses first, the 3x3 board and the easy computer.
        GameDriver.prefs().edit().putBoolean("isShowHowToPlay", false).putString("firstStep", "X")
                .putString("gameBoard", "BOARD_3x3").putString("difficulty", "EASY").commit();
        GameDriver g = GameDriver.startWithAge(30);
        g.tap("One player");
        g.tap("Start");
        assertEquals(ScreenManager.SceneId.GAME, g.scene());
        return g;
    }

    /**
     * Reads the fixed 3x3 board from the game scene, unlike the size-agnostic reader in the
     * consent tests.
     */
    static char[][] grid() {
        GameScene.Cell[][] cells = ScreenManager.getInstance().getGameScene().cells;
        char[][] grid = new char[3][3];
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                grid[r][c] = !(cells[r][c].getDrawable() instanceof TextureRegionDrawable) ? '.'
                        : mark(((TextureRegionDrawable) cells[r][c].getDrawable()).getRegion());
        return grid;
    }

    /**
     * Compares by reference with the selected colour set's regions, so a region from any other set
     * reads as empty.
     */
    static char mark(com.badlogic.gdx.graphics.g2d.TextureRegion region) {
        XoSet set = Settings.getInstance().getSelectedColorSet();
        return region == set.crossRegion ? 'X' : region == set.noughtRegion ? 'O' : '.';
    }

    /**
     * Checks the three rows and three columns in one loop, then the two diagonals, both of which
     * need the centre.
     */
    static boolean line(char[][] b, char s) {
        for (int i = 0; i < 3; i++)
            if (b[i][0] == s && b[i][1] == s && b[i][2] == s || b[0][i] == s && b[1][i] == s && b[2][i] == s) return true;
        return b[1][1] == s && (b[0][0] == s && b[2][2] == s || b[0][2] == s && b[2][0] == s);
    }

    /** Minimax value for X of the board with the given side to move. */
    static int value(char[][] b, char turn) {
        // Lines are checked before the side to move is, so a finished board scores at once (1 for
        // X, -1 for O) whoever would move next.
        if (line(b, 'X')) return 1;
        if (line(b, 'O')) return -1;
        int best = turn == 'X' ? -2 : 2;
        for (int i = 0; i < 9; i++)
            if (b[i / 3][i % 3] == '.') {
                b[i / 3][i % 3] = turn;
                int v = value(b, turn == 'X' ? 'O' : 'X');
                b[i / 3][i % 3] = '.';
                best = turn == 'X' ? Math.max(best, v) : Math.min(best, v);
            }
        return best == 2 || best == -2 ? 0 : best;
    }

    /** Plays the best moves for X until the round ends (never lost); returns whether X won. */
    public static boolean playRound(GameDriver g) {
        GameScene scene = ScreenManager.getInstance().getGameScene();
        // Each pass reads the board afresh, because the computer's answer has changed it since the
        // last tap.
        while (!scene.gameLogic.isOver()) {
            char[][] b = grid();
            // Only a strictly better value replaces the choice, so ties keep the lowest cell
            // index. With best at -2, the first empty cell is always taken, so move is never left
            // at -1 while the game goes on.
            int move = -1, best = -2;
            for (int i = 0; i < 9; i++)
                if (b[i / 3][i % 3] == '.') {
                    b[i / 3][i % 3] = 'X';
                    int v = value(b, 'O');
                    b[i / 3][i % 3] = '.';
                    if (v > best) { best = v; move = i; }
                }
            // The index maps row-major: move 5 is row 1, column 2.
            g.tap(scene.cells[move / 3][move % 3]);
            // Polls for at most 200 × 50 ms (10 s) until the computer has answered and the board
            // takes touches again, or the game has ended.
            for (int i = 0; i < 200 && !scene.gameLogic.isOver() && scene.boardGroup.getTouchable() != Touchable.enabled; i++) g.wait(50);
        }
        // Gives the final marks time to be drawn before the grid is read for X's line.
        g.wait(100);
        return line(grid(), 'X');
    }

    @Test
    public void aFinishedGamesScoreIsKeptOfflineSentOnSignInAndTheProfileShowsTheRank() {
        GameDriver g = startOfflineGame();
        // A win is expected to score 2 and any other end 1. playRound always moves first as X with
        // perfect play, so the other end can only be a draw.
        long score = playRound(g) ? 2 : 1;
        String id = LeaderboardManager.getInstance().getCurrentLeaderboardId();
        // The default -1 tells a missing key apart from any stored score. The key joins score_
        // with the current leaderboard id.
        assertEquals(score, g.controller.get().getPreferences(0).getLong("score_" + id, -1));

        // A fresh online start, so the stored score is what sign-in finds.
        g = SignInTest.startOnline();
        g.tap("My profile");
        g.wait(200);
        assertEquals(ScreenManager.SceneId.PROFILE, g.scene());
        assertEquals(score, Games.getLeaderboardsClient(null).loadCurrentPlayerLeaderboardScore(id, 2, 0)
                .getResult().getValue().getScore());
        // Once it has been submitted, the pending score is gone from the preferences.
        assertEquals(-1, g.controller.get().getPreferences(0).getLong("score_" + id, -1));
        // the profile's position is the player's rank on the global leaderboard (here scored from another device)
        Games.getLeaderboardsClient(null).submitScore(LeaderboardManager.getInstance().getGlobalLeaderboardId(), 7);
        // Leaves the profile and opens it again, so the rank is read after the global score of 7
        // has been submitted.
        g.tap(g.image(ResourcesManager.getInstance().navigateBackRegion));
        g.tap("My profile");
        g.wait(200);
        java.util.List<String> texts = g.texts();
        // The rank is the text that follows the Position label. The whole text list is the failure
        // message.
        assertEquals(texts.toString(), "1", texts.get(texts.indexOf("Position") + 1));

        g.tap("Top players");
        // Top players is expected to start an activity for result, carrying the request code
        // GameServices uses for the leaderboard screen.
        ShadowActivity.IntentForResult opened = shadowOf(g.controller.get()).getNextStartedActivityForResult();
        assertEquals(GameServices.getInstance().leaderboardRequestCode, opened.requestCode);
    }
}
