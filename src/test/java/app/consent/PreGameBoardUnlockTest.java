/*
 * Checks that wins on one board unlock the next. Stats saved before startup give 3x3 easy as many
 * wins as 7x7 requires, so the board picker reaches 7x7 freely and shows a 0-win count for 8x8.
 * Stepping back to 7x7 and pressing Start first brings up the in-app review prompt, which is
 * recorded as an analytics event. Only the second Start opens a 7x7 game.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.BoardSize;
import app.multiplayer2.ScreenManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreGameBoardUnlockTest {

    /**
     * Taps at 80% of the button's width to step forward or at 20% to step back, at half its
     * height, turned into stage coordinates.
     */
    private static void step(GameDriver g, Actor button, boolean forward) {
        Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() * (forward ? 0.8f : 0.2f), button.getHeight() / 2));
        g.tapStage(p.x, p.y);
    }

    @Test
    public void winsOnTheBoardBeforeUnlockTheNextBoard() {
        app.progress.PlayerStats wins = new app.progress.PlayerStats();
        // Games and wins are both set to the count 7x7 requires, so exactly enough wins are on
        // record.
        wins.games = wins.wins = BoardSize.BOARD_7x7.getRequiredWins();
        // The preferences store is bound to the application and its database opened before the
        // stats can be saved.
        app.locale.AppPreferences.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        app.locale.AppPreferences.getInstance().openDatabase(true);
        app.locale.AppPreferences.getInstance().saveStats(java.util.Collections.singletonMap("BOARD_3x3-EASY", wins));
        app.locale.AppPreferences.getInstance().close();
        GameDriver.prefs().edit().putBoolean("isShowHowToPlay", false).commit();
        GameDriver g = GameDriver.startWithAge(30);
        g.tap("One player");

        step(g, g.text("3 x 3").getParent(), true);
        step(g, g.text("7 x 7").getParent(), true);
        // Two forward steps go 3x3 to 7x7 to 8x8; 8x8 is still locked with no wins on 7x7.
        assertTrue(g.texts().toString(), g.shows("0/" + BoardSize.BOARD_8x8.getRequiredWins() + " wins on 8x8 to unlock"));
        step(g, g.text("8 x 8").getParent(), false);
        // Back on 7x7, no lock text is shown.
        assertFalse(g.shows("to unlock"));
        g.tap("Start");
        // a player with this many wins is first asked for a review; the next tap starts the game
        assertEquals(ScreenManager.SceneId.PRE_GAME, g.scene());
        assertTrue(analytics.Analytics.getInstance().getEvents().contains(app.events.AnalyticsEvent.RATE_IN_APP_GOOGLE_DIALOG_SHOWN));
        g.tap("Start");
        assertEquals(ScreenManager.SceneId.GAME, g.scene());
        // A board 7 cells wide confirms that 7x7 was the board started.
        assertEquals(7, ScreenManager.getInstance().getGameScene().cells.length);
    }
}
