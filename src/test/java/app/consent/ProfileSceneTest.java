/*
 * Tests the profile screen from end to end. Stats for 3x3 medium and for all boards are saved to
 * the app database before startup. The test then checks the totals, steps the board-and-difficulty
 * selector through its wrap-around, edits the name through real key events and picks a gender.
 * Finally it follows the share, leaderboard and ranks buttons by reading the activities the shadow
 * activity recorded. The helpers build stats, tap the selector's halves, type into the libGDX
 * view, and read the request code of the next activity started for a result.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import app.config.GameServices;
import app.locale.AppPreferences;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.progress.PlayerStats;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.veldenix.tictactoe.GameDriver;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileSceneTest {

    /**
     * Counts are given in the order played, wins, ties, losses, and nothing checks that they add
     * up.
     */
    private static PlayerStats stats(int played, int wins, int ties, int losses) {
        PlayerStats s = new PlayerStats();
        s.games = played; s.wins = wins; s.ties = ties; s.losses = losses;
        return s;
    }

    private static void step(GameDriver g, Actor button, boolean forward) {
        Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() * (forward ? 0.8f : 0.2f), button.getHeight() / 2));
        g.tapStage(p.x, p.y);
    }

    /** Types on the device's keyboard; '\b' is the delete key. */
    private static void type(GameDriver g, String text) {
        // Key events are sent to the Android view behind libGDX, so the focused TextField gets
        // them as typed input.
        View view = ((AndroidGraphics) g.controller.get().getGraphics()).getView();
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (char c : text.toCharArray()) {
            // The virtual keyboard map turns each character into its key events. '\b' is sent as a
            // DEL down and up pair instead.
            KeyEvent[] keys = c != '\b' ? map.getEvents(new char[] {c}) : new KeyEvent[] {
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)};
            for (KeyEvent k : keys) view.dispatchKeyEvent(k);
            g.settle();
        }
    }

    private static int shownRequestCode(GameDriver g) {
        g.wait(200);
        // Takes the next activity started for a result after a 200 ms wait, and gives -1 if none
        // was started.
        ShadowActivity.IntentForResult started = shadowOf(g.controller.get()).getNextStartedActivityForResult();
        return started == null ? -1 : started.requestCode;
    }

    @Test
    public void editsTheProfileShowsTheChosenBoardsStatsAndOpensShareLeaderboardsAndRanks() {
        Map<String, PlayerStats> history = new HashMap<>();
        history.put("BOARD_3x3-MEDIUM", stats(9, 5, 3, 1));
        // BOARD_ALL-NONE holds the totals the screen opens with: 12 games, 6 of them wins.
        history.put("BOARD_ALL-NONE", stats(12, 6, 4, 2));
        AppPreferences.getInstance().init(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().openDatabase(true);
        AppPreferences.getInstance().saveStats(history);
        AppPreferences.getInstance().close();
        GameDriver g = GameDriver.startWithAge(30);
        app.rooms.OnlineRig.networkUp();
        g.tap("My profile");
        assertEquals(ScreenManager.SceneId.PROFILE, g.scene());
        assertTrue(g.shows("Games played: 12"));

        Actor boardAndDifficulty = g.text("Global stats").getParent();
        // Stepping back from Global stats wraps to 10x10 Online. Two forward steps pass Global
        // again to reach 3x3 Easy, and one more gives 3x3 Medium.
        step(g, boardAndDifficulty, false);
        assertTrue(g.shows("10x10 Online"));
        step(g, boardAndDifficulty, true);
        step(g, boardAndDifficulty, true);
        assertTrue(g.shows("3x3 Easy"));
        step(g, boardAndDifficulty, true);
        // The labels and the values 5, 3, 1 must appear as one run in this order, ending with the
        // 9 games of the 3x3 medium stats.
        assertTrue(g.texts().toString(), Collections.indexOfSubList(g.texts(), Arrays.asList("3x3 Medium", "Wins:", "Draws:", "Losses:", "5", "3", "1", "Games played: 9")) >= 0);

        g.tap(g.image(ResourcesManager.getInstance().profileSettingsRegion));
        g.tap(g.all(a -> a instanceof TextField).get(0));
        // Six deletes clear the default name Player, which has six letters, and leave Ab. At two
        // letters, Ab is below the minimum of 3.
        type(g, "\b\b\b\b\b\bAb");
        g.tap("Save");
        assertTrue(g.shows("Use 3 to 12 letters"));
        // A rejected save leaves the stored name unchanged.
        assertEquals("Player", Settings.getInstance().getUserName());
        // One delete followed by nna turns Ab into Anna, which is a valid name.
        type(g, "\bnna");
        // The second check box sets the gender to FEMALE, as the assertions below confirm.
        g.tap(g.all(a -> a instanceof CheckBox).get(1));
        g.tap("Save");
        g.wait(500);
        assertFalse(g.shows("Use 3 to 12 letters"));
        assertTrue(g.shows("Welcome Anna"));
        assertEquals("Anna", Settings.getInstance().getUserName());
        assertEquals(Settings.Gender.FEMALE, Settings.getInstance().gender);
        g.image(ResourcesManager.getInstance().femaleRegion);

        g.tap(g.image(ResourcesManager.getInstance().classicShareRegion));
        Intent share = shadowOf(g.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text uses the all-boards totals: 6 wins in 12 games.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Wins 6 in 12 Games played"));
        // One activity started for a result is taken off the queue here, so the next read finds
        // the leaderboard request.
        shadowOf(g.controller.get()).getNextStartedActivityForResult();

        int leaderboard = GameServices.getInstance().leaderboardRequestCode;
        g.tap("Top players");
        // The Top players text and the stats image both start the leaderboard with the same
        // request code.
        assertEquals(leaderboard, shownRequestCode(g));
        g.tap(g.image(ResourcesManager.getInstance().statsRegion));
        assertEquals(leaderboard, shownRequestCode(g));
        g.tap("My ranks");
        assertEquals(9003, shownRequestCode(g));
    }
}
