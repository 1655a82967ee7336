/*
 * Runs two sign-in attempts against the fake Games client, each from a fresh online start. A
 * queued failure on One player leaves the player signed out, with auto sign-in off, on the
 * pre-game scene. A queued cancel on My profile leaves the player signed out on the profile, with
 * the user name unchanged.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.games.Games;
import app.locale.AppPreferences2;
import app.locale.Settings;
import app.multiplayer2.ScreenManager;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed and a cancelled Play Games sign-in leave the player signed out and the game goes on. */
@RunWith(RobolectricTestRunner.class)
public class SignInDeclinedTest {

    @Test
    public void failedAndCancelledSignInsLeaveThePlayerSignedOut() {
        Games.playerName = "Alice";
        Games.nextSignInFailure = new IllegalStateException("network");
        GameDriver g = SignInTest.startOnline();
        String name = Settings.getInstance().getUserName();
        g.tap("One player");
        g.wait(200);
        assertNull("sign-in was asked for", Games.nextSignInFailure);
        assertFalse(GameServices.getInstance().isSignedIn());
        // After a failure, auto sign-in stays off, so later starts do not try again on their own.
        assertFalse(AppPreferences2.getInstance().autoSignIn);
        // The game still goes on to the pre-game scene.
        assertEquals(ScreenManager.SceneId.PRE_GAME, g.scene());

        g = SignInTest.startOnline();
        Games.nextSignInCancelled = true;
        g.tap("My profile");
        g.wait(200);
        // The cancel flag is consumed in the same way, so false means a sign-in was requested.
        assertFalse("sign-in was asked for", Games.nextSignInCancelled);
        assertFalse(GameServices.getInstance().isSignedIn());
        assertEquals(ScreenManager.SceneId.PROFILE, g.scene());
        // The fake's player name was never applied, so the name read before any sign-in still
        // stands.
        assertEquals(name, Settings.getInstance().getUserName());
    }
}
