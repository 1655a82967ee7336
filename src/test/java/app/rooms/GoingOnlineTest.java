package app.rooms;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;

import app.multiplayer2.ResourcesManager;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.multiplayer2.ScreenManager.SceneId;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoingOnlineTest {
    /**
     * The dialog's steps: without network it says so; with an app older than the version the
     * database holds it asks for the update; with network, a current version and sign-in it opens
     * the lobby.
     */
    @Test
    public void stepsLeadToTheLobbyOrSayWhichFailed() {
        // A version above the app's own, so the update prompt must come.
        db("latestAppVersionCode").setValue(9999);
        GameDriver g = GameDriver.startWithAge(30);
        openDialog(g);
        assertTrue(g.shows("Latest app version"));
        g.tap("Continue");
        g.wait(300);
        // Without network the dialog stops at its first step and the scene stays on the main menu.
        assertTrue(g.texts().toString(), g.shows("No network connection"));
        assertEquals(SceneId.MAIN_MENU, g.scene());
        g.tap("OK");

        networkUp();
        g.wait(300);
        g.tap("Continue");
        g.wait(300);
        g.tap("Continue"); // the version, unknown until now, was read on the way: Continue again
        g.wait(300);
        assertTrue(g.texts().toString(), g.shows("Please update the app to play online"));
        assertEquals(SceneId.MAIN_MENU, g.scene());
        g.tap("Cancel");
        // The close control has no text, so it is picked as a plain Image, not inside an
        // ImageButton, drawn from onlineCloseTexture.
        g.tap(g.all(a -> a instanceof Image && !(a.getParent() instanceof ImageButton)
                && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture() == ResourcesManager.getInstance().onlineCloseTexture).get(0));

        // Not above the app's version, as the lobby then opens.
        db("latestAppVersionCode").setValue(1476);
        openDialog(g);
        g.tap("Continue");
        g.wait(300);
        assertEquals(g.texts().toString(), SceneId.ONLINE_MULTIPLAYER, g.scene());
        // Reaching the lobby also means the user was signed in.
        assertTrue(app.config.GameServices.getInstance().isSignedIn());
    }
}
