package app.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.games.Games;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With auto sign-in on, coming back to the game signs in silently to the player signed in to Play Games. */
@RunWith(RobolectricTestRunner.class)
public class SignInSilentTest {

    @Test
    public void returningToTheGameSignsInSilently() {
        // Signs in on the Play Games side only. The app stays signed out until it comes back to
        // the foreground.
        Games.getSignInClient(null).signIn();
        GameDriver g = SignInTest.startOnline();
        assertFalse(GameServices.getInstance().isSignedIn());
        // Stopping and then restarting the activity is the return to the game that triggers the
        // silent sign-in.
        g.controller.pause().stop();
        g.controller.restart().resume();
        g.settle();
        assertTrue(GameServices.getInstance().isSignedIn());
    }
}
