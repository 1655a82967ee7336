/*
 * Drives each main-menu button. One player, when online, signs in and opens the how-to, and back
 * steps to pre-game and then the menu. Multiplayer reveals Two players, which opens pre-game in
 * multi-player mode. My profile opens the profile, and More games opens a Play Store intent. The
 * exit icon then shows the recommendation once. onScreen decides what the sliding menu shows by an
 * actor's horizontal centre.
 */
package app.consent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager.SceneId;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldenix.tictactoe.GameDriver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuSceneTest {

    /**
     * Only x is checked, between 0 and the screen width, both bounds excluded; y is ignored.
     */
    static boolean onScreen(Actor a) {
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        return p.x > 0 && p.x < GameDriver.WIDTH;
    }

    @Test
    public void menuButtonsLeadToTheirScenesAndExitRecommendsOnlyOnce() {
        // Set before start, so the exit button is expected to lead to the recommendation scene.
        FirebaseRemoteConfig.getInstance(null).setDefaultsAsync(Map.of("isShowRecommendedApp", true));
        GameDriver g = GameDriver.startWithAge(30);
        assertEquals(SceneId.MAIN_MENU, g.scene());
        // The network is up before One player, so the tap signs the player in.
        app.rooms.OnlineRig.networkUp();
        g.wait(200);
        g.tap("One player");
        g.wait(300);
        assertTrue("One player signs the player in", app.config.GameServices.getInstance().isSignedIn());
        assertEquals(SceneId.HOW_TO, g.scene());
        assertEquals(Settings.GameMode.ONE_PLAYER, Settings.getInstance().getGameMode());
        g.back(); // skips the tutorial
        assertEquals(SceneId.PRE_GAME, g.scene());
        g.back();
        assertEquals(SceneId.MAIN_MENU, g.scene());

        // Two players sits off-screen until Multiplayer is tapped.
        assertFalse(onScreen(g.text("Two players")));
        g.tap("Multiplayer");
        // Waits 1.1 s after Multiplayer before checking which buttons are on screen.
        g.wait(1100);
        assertTrue(onScreen(g.text("Online")));
        assertFalse(onScreen(g.text("One player")));
        g.tap("Two players");
        assertEquals(SceneId.PRE_GAME, g.scene());
        assertEquals(Settings.GameMode.MULTI_PLAYER, Settings.getInstance().getGameMode());
        g.back();

        g.tap("My profile");
        g.wait(300);
        assertEquals(SceneId.PROFILE, g.scene());
        g.back();
        assertEquals(SceneId.MAIN_MENU, g.scene());
        g.tap("More games");
        Intent opened = shadowOf(g.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Only the store prefix is checked, not the full link.
        assertTrue(opened.getDataString().startsWith("https://play.google.com/"));

        g.tap(g.image(ResourcesManager.getInstance().exitRegion));
        assertEquals(SceneId.RECOMMEND, g.scene());
        g.tap("Skip");
        // Skip finishes the activity.
        assertTrue(g.controller.get().isFinishing());
        // checkAndConsumeRecommend consumes on call; false here means the exit path already used
        // it up.
        assertFalse("the recommendation is shown only once", Settings.getInstance().checkAndConsumeRecommend());
    }
}
