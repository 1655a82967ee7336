package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import app.locale.AppPreferences;
import app.locale.Settings;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.progress.PlayerStats;
import com.veldenix.tictactoe.GameDriver;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileSceneTest {

    private static PlayerStats stats(int played, int wins, int ties, int losses) {
        PlayerStats s = new PlayerStats();
        s.wins = played; s.completions = wins; s.draws = ties; s.losses = losses;
        return s;
    }

    @Test
    public void explore() {
        Map<String, PlayerStats> history = new HashMap<>();
        history.put("BOARD_3x3-MEDIUM", stats(9, 5, 3, 1));
        history.put("BOARD_ALL-NONE", stats(12, 6, 4, 2));
        AppPreferences.getInstance().init(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().openDatabase(true);
        AppPreferences.getInstance().saveStats(history);
        AppPreferences.getInstance().close();
        GameDriver g = GameDriver.startWithAge(30);
        app.rooms.OnlineRig.networkUp();
        g.tap("My profile");
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        step(g, g.text("Global stats").getParent(), true);
        step(g, g.text("3x3 Easy").getParent(), true);
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        g.tap(g.image(ResourcesManager.getInstance().profileSettingsRegion));
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        Actor field = g.all(a -> a instanceof TextField).get(0);
        g.tap(field);
        type(g, "\b\b\b\b\b\bAb");
        System.out.println("FIELD " + ((TextField) field).getText());
        g.tap("Save");
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        type(g, "\bnna");
        g.tap(g.all(a -> a instanceof CheckBox).get(1));
        g.tap("Save");
        g.wait(500);
        System.out.println("SCENE " + g.scene() + " " + g.texts() + " " + Settings.getInstance().getUserName() + Settings.getInstance().gender);
        g.tap(g.image(ResourcesManager.getInstance().classicShareRegion));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("SHARE " + share + " " + (share == null ? "" : share.getExtras()));
        share = shadowOf(g.controller.get()).getNextStartedActivity();
        System.out.println("SHARE " + share + " " + (share == null ? "" : share.getExtras()));
        shadowOf(g.controller.get()).getNextStartedActivityForResult();
        g.tap("Top players");
        g.wait(300);
        System.out.println("TOP " + shadowOf(g.controller.get()).getNextStartedActivityForResult() + " " + shadowOf(g.controller.get()).getNextStartedActivity());
        g.tap("My ranks");
        g.wait(300);
        System.out.println("RANKS " + shadowOf(g.controller.get()).getNextStartedActivityForResult());
        g.tap(g.image(ResourcesManager.getInstance().statsRegion));
        g.wait(300);
        System.out.println("BOARD " + shadowOf(g.controller.get()).getNextStartedActivityForResult());
    }

    private static void step(GameDriver g, Actor button, boolean forward) {
        Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() * (forward ? 0.8f : 0.2f), button.getHeight() / 2));
        g.tapStage(p.x, p.y);
    }

    /** Types on the device's keyboard; '\b' is the delete key. */
    private static void type(GameDriver g, String text) {
        View view = ((com.badlogic.gdx.backends.android.AndroidGraphics) g.controller.get().getGraphics()).getView();
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (char c : text.toCharArray()) {
            KeyEvent[] keys = c == '\b' ? new KeyEvent[] {new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)}
                    : map.getEvents(new char[] {c});
            for (KeyEvent k : keys) view.dispatchKeyEvent(k);
            g.settle();
        }
    }
}
