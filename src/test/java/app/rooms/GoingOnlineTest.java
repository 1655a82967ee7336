package app.rooms;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;

import app.multiplayer2.ScreenManager.SceneId;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoingOnlineTest {
    /** The dialog's steps: without network it says so and stays; with network, a current version and sign-in it opens the lobby. */
    @Test
    public void stepsLeadToTheLobbyOrSayWhichFailed() {
        db("latestAppVersionCode").setValue(1476);
        GameDriver g = GameDriver.startWithAge(30);
        openDialog(g);
        assertTrue(g.shows("Latest app version"));
        press(g, "Continue");
        g.wait(300);
        assertTrue(g.texts().toString(), g.shows("No network connection"));
        assertEquals(SceneId.MAIN_MENU, g.scene());
        g.tap("OK");

        networkUp();
        g.wait(300);
        press(g, "Continue");
        g.wait(300);
        assertEquals(SceneId.MAIN_MENU, g.scene());
        press(g, "Continue"); // the version, unknown until now, was read on the way: Continue again
        g.wait(300);
        assertEquals(g.texts().toString(), SceneId.ONLINE_MULTIPLAYER, g.scene());
        assertTrue(app.config.GameServices.getInstance().isSignedIn());
    }
}
