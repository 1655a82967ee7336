/*
 * Walks the one-player pre-game screen. Each cycling button is stepped by tapping its right or
 * left part. On the locked 7x7 board the test checks the win count and lock image, then opens and
 * closes the unlock-by-video dialog. It then chooses 3x3, Medium, O first and the nought side, and
 * checks these both in Settings and in the game scene that Start opens. The preferences set before
 * startup turn off the how-to-play screen and mark the parental gate as shown.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.BoardSize;
import app.gomoku.ai.OnePlayerLogic;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreGameScreenTest {

    /** Touches the right (forward) or left (back) half of a cycling button. */
    private static void step(GameDriver g, Actor button, boolean forward) {
        Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() * (forward ? 0.8f : 0.2f), button.getHeight() / 2));
        g.tapStage(p.x, p.y);
    }

    private static Actor next(Actor label) {
        // Returns the actor right after the label among its parent's children, which in these rows
        // is the control the label belongs to.
        return label.getParent().getChildren().get(label.getParent().getChildren().indexOf(label, true) + 1);
    }

    @Test
    public void choicesAreKeptALockedBoardShowsItsLockAndStartPlaysWithThem() {
        GameDriver.prefs().edit().putBoolean("isShowHowToPlay", false).putBoolean("isParentalGateShown", true).commit();
        GameDriver g = GameDriver.startWithAge(30);
        app.rooms.OnlineRig.networkUp();
        g.tap("One player");
        assertEquals(ScreenManager.SceneId.PRE_GAME, g.scene());

        step(g, g.text("3 x 3").getParent(), true);
        // One forward step from 3x3 reaches 7x7, which is locked with 0 wins.
        assertTrue(g.texts().toString(), g.shows("0/" + BoardSize.BOARD_7x7.getRequiredWins() + " wins on 7x7 to unlock"));
        g.image(ResourcesManager.getInstance().lockRegion);
        g.tap(g.image(ResourcesManager.getInstance().unlockPreRegion));
        assertTrue(g.texts().toString(), g.shows("Unlock the board by watching a video"));
        // the close icon straddles the dialog's top edge: touch its lower part
        Actor close = g.image(ResourcesManager.getInstance().closeRegion);
        // A quarter of the icon's height from its bottom falls inside the dialog, where the touch
        // reaches the icon.
        Vector2 p = close.localToStageCoordinates(new Vector2(close.getWidth() / 2, close.getHeight() / 4));
        g.tapStage(p.x, p.y);
        g.wait(600);
        assertFalse(g.shows("Unlock the board by watching a video"));

        // One step back returns to 3x3, and one step forward from Easy gives Medium.
        step(g, g.text("7 x 7").getParent(), false);
        step(g, g.text("Easy").getParent(), true);
        // First move has no cycling button of its own; its control is the label's next sibling,
        // stepped forward once to O.
        step(g, next(g.text("First move")), true);
        // The first side-select image sets the player's side to NOUGHT, as the Settings check
        // below confirms.
        g.tap(g.image(ResourcesManager.getInstance().sideSelectRegions[0][0]));
        assertTrue(g.shows("Medium"));
        g.tap("Start");

        assertEquals(ScreenManager.SceneId.GAME, g.scene());
        Settings s = Settings.getInstance();
        assertEquals(BoardSize.BOARD_3x3, s.getGameBoard());
        assertEquals(Settings.Difficulty.MEDIUM, s.getDifficulty());
        assertEquals(Settings.Side.NOUGHT, s.getSide());
        // Every choice made on the screen is kept in Settings once the game starts.
        assertEquals(Settings.FirstStep.O, s.getFirstStep());
        GameScene game = ScreenManager.getInstance().getGameScene();
        // A one-player game runs on OnePlayerLogic, with a board three cells wide.
        assertTrue(game.gameLogic instanceof OnePlayerLogic);
        assertEquals(3, game.cells.length);
    }
}
