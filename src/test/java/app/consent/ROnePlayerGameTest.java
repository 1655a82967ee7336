package app.consent;

import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ROnePlayerGameTest {
    @Test
    public void explore() {
        GameDriver.prefs().edit().putBoolean("isShowHowToPlay", false).commit();
        GameDriver g = GameDriver.startWithAge(30);
        System.out.println("S1 " + g.scene() + " " + g.texts());
        g.tap("One player");
        g.wait(300);
        System.out.println("S2 " + g.scene() + " " + g.texts());
        g.tap("Start");
        g.wait(300);
        System.out.println("S3 " + g.scene() + " " + g.texts());
        GameScene s = app.multiplayer2.ScreenManager.getInstance().getGameScene();
        for (int k = 0; k < 5; k++) {
            outer:
            for (GameScene.Cell[] row : s.cells) for (GameScene.Cell c : row) if (!c.marked) { g.tap(c); break outer; }
            g.wait(800);
            StringBuilder b = new StringBuilder();
            for (GameScene.Cell[] row : s.cells) { for (GameScene.Cell c : row) b.append(c.marked ? (((com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) c.getDrawable()).getRegion() == app.locale.Settings.getInstance().getSelectedColorSet().crossRegion ? "X" : "O") : ".").append(' '); b.append('/'); }
            System.out.println("S4 " + b + g.texts());
        }
    }
}
