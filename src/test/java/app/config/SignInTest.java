/*
 * Signs in through the fake Games client when One player is tapped online, and checks that the
 * player name lands in Settings, auto sign-in is turned on and the pre-game scene follows.
 * startOnline is the shared setup the other config tests call to get a running game with the
 * network up.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.games.Games;
import app.locale.AppPreferences2;
import app.locale.Settings;
import app.rooms.OnlineRig;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in to Play Games when One player is touched online; the player's name reaches the settings. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Starts a returning user (no how-to) with the network up. */
    public static GameDriver startOnline() {
        // Only the how-to flag is set, so whatever other preferences the caller committed before
        // are kept.
        GameDriver.prefs().edit().putBoolean("isShowHowToPlay", false).commit();
        GameDriver g = GameDriver.startWithAge(30);
        // The network comes up after start, so the app sees it as a change rather than a starting
        // state.
        OnlineRig.networkUp();
        // Waits at most 100 × 20 ms (2 s) for the activity's network observer to report the
        // network; it does not fail if it never does.
        for (int i = 0; i < 100 && !g.controller.get().networkObserver.getNetworkEnabled(); i++) g.wait(20);
        g.settle();
        return g;
    }

    @Test
    public void onePlayerSignsInAndThePlayersNameReachesTheSettings() {
        // The name the fake client hands back on sign-in.
        Games.playerName = "Alice";
        GameDriver g = startOnline();
        assertFalse(GameServices.getInstance().isSignedIn());
        g.tap("One player");
        g.wait(200);
        assertTrue(GameServices.getInstance().isSignedIn());
        assertEquals("Alice", Settings.getInstance().getUserName());
        // A successful sign-in turns auto sign-in on.
        assertTrue(AppPreferences2.getInstance().autoSignIn);
        assertEquals(app.multiplayer2.ScreenManager.SceneId.PRE_GAME, g.scene());
    }
}
