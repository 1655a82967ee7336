package app.rooms;

import com.veldenix.tictactoe.GameDriver;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoingOnlineTest {
    void dump(GameDriver g) {
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        StringBuilder sb = new StringBuilder("BTN ");
        g.all(a -> a instanceof ImageButton).forEach(a -> sb.append(((ImageButton) a).isChecked()).append(' '));
        System.out.println(sb + " signed=" + app.config.GameServices.getInstance().isSignedIn());
    }
    @Test
    public void explore() {
        OnlineRig.db("latestAppVersionCode").setValue(1476);
        GameDriver g = GameDriver.startWithAge(30);
        OnlineRig.networkUp();
        g.wait(300);
        g.tap("Multiplayer");
        g.wait(1200);
        g.tap("Online");
        g.wait(500);
        dump(g);
        com.badlogic.gdx.scenes.scene2d.Actor c = g.text("Continue");
        com.badlogic.gdx.math.Vector2 pt = c.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(c.getWidth() / 2, c.getHeight() / 2));
        com.badlogic.gdx.scenes.scene2d.Actor h = g.stage().hit(pt.x, pt.y, true);
        System.out.println("HIT " + pt + " " + h + " parent " + (h == null ? null : h.getParent()) + " btn " + c.getParent() + " touch " + c.getParent().getTouchable());
        g.all(a -> a.getParent() != null && a.getParent().getParent() instanceof com.badlogic.gdx.scenes.scene2d.ui.Dialog).forEach(a -> System.out.println("ACT " + a + " y=" + a.getY() + " h=" + a.getHeight() + " w=" + a.getWidth()));
        OnlineRig.press(g, "Continue");
        dump(g);
        g.wait(2000);
        dump(g);
        org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(g.controller.get());
        org.robolectric.shadows.ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        System.out.println("SIGNIN " + r);
        if (r != null) sa.receiveResult(r.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        g.wait(2000);
        dump(g);
        OnlineRig.press(g, "Continue");
        g.wait(2000);
        dump(g);
        g.wait(3000);
        dump(g);
    }
}
