/*
 * Plays a 3x3 expert game against the computer and works its pause dialog. Opening pause shows the
 * next-rank hint, and Resume leaves the board as it was. The auto-start switch is tapped so a
 * finished round clears the board by itself. The music switch stops and restarts the music. Menu
 * leads back to the pre-game screen. pause() taps the game's settings image, waits, and requires
 * Resume and Menu to be shown. Moves are picked and played with the shared helpers of
 * OnePlayerGameTest.
 */
package app.consent;

import static app.consent.OnePlayerGameTest.bestMove;
import static app.consent.OnePlayerGameTest.count;
import static app.consent.OnePlayerGameTest.grid;
import static app.consent.OnePlayerGameTest.playAndCheckAnswer;
import static app.consent.OnePlayerGameTest.scene;
import static app.consent.MainMenuSettingsTest.musicPlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager.SceneId;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The pause dialog of a game against the computer. */
@RunWith(RobolectricTestRunner.class)
public class PauseInGameTest {

    private static void pause(GameDriver g) {
        g.tap(g.image(ResourcesManager.getInstance().gameSettingsRegion));
        g.wait(500);
        assertTrue(g.texts().toString(), g.shows("Resume") && g.shows("Menu"));
    }

    @Test
    public void pauseResumesTheGameTurnsOnRestartingRoundsAndGoesBackToTheMenu() throws ReflectiveOperationException {
        // Every media source gets a length of 1000 ms and no preparation delay, so music can start
        // and musicPlays can report it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameDriver.prefs().edit().putString("currentRank", "STUDENT").commit(); // signed out, the saved rank stands
        GameDriver g = OnePlayerGameTest.startGame("BOARD_3x3", "EXPERT");
        playAndCheckAnswer(g, 1, 1, 3);
        pause(g);
        // With STUDENT saved as the rank, the dialog names Conqueror as the next one.
        assertTrue(g.texts().toString(), g.shows("Next rank - Conqueror."));
        g.tap("Resume");
        g.wait(500);
        assertFalse(g.shows("Resume"));
        // One X and one O mean the player's move and the computer's answer both survived the
        // pause.
        assertEquals(1, count(grid(), 'X'));
        assertEquals(1, count(grid(), 'O'));

        pause(g);
        Actor title = g.text("Auto-start rounds :");
        Group row = title.getParent();
        // Each switch is the next sibling of its label in the same row, so it is found at the
        // label's index + 1.
        g.tap(row.getChild(row.getChildren().indexOf(title, true) + 1));
        Actor music = g.text("Music :");
        Actor musicSwitch = music.getParent().getChild(music.getParent().getChildren().indexOf(music, true) + 1);
        assertTrue(musicPlays());
        g.tap(musicSwitch);
        assertFalse(musicPlays());
        g.tap(musicSwitch);
        assertTrue(musicPlays());
        g.tap("Resume");
        g.wait(500);
        // Best moves are played until the round ends, whatever the result.
        while (!scene().gameLogic.isOver()) {
            int[] move = bestMove(grid());
            playAndCheckAnswer(g, move[0], move[1], 3);
        }
        // The finished board still holds marks. After 2.5 s all 9 cells are empty again, so a new
        // round started on its own after the auto-start switch was tapped.
        assertTrue(count(grid(), '.') < 9);
        g.wait(2500);
        assertEquals(9, count(grid(), '.'));
        assertTrue(g.texts().toString(), g.shows("Your turn"));

        pause(g);
        g.tap("Menu");
        g.wait(500);
        // Menu goes to the pre-game screen, not the main menu.
        assertEquals(SceneId.PRE_GAME, g.scene());
    }
}
