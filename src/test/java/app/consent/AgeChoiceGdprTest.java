/*
 * With the default locale set to Germany, picks the age row at index 10 and taps the German
 * continue label. It checks that the age is 16, that the main menu follows instead of the consent
 * scene, and that a consent status other than NOT_REQUIRED was set.
 */
package app.consent;

import static org.junit.Assert.*;

import app.locale.Settings;
import app.multiplayer2.ScreenManager.SceneId;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.veldenix.tictactoe.GameDriver;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeChoiceGdprTest {

    @Test
    public void inGermanyAnAdultGetsTheUmpFormInsteadOfTheConsentScene() {
        // Must be set before start, because the locale decides both the language and the consent
        // path.
        Locale.setDefault(Locale.GERMANY);
        GameDriver g = GameDriver.start();
        AgeChoiceSceneTest.tapRow(g, (List<?>) g.all(a -> a instanceof List).get(0), 10);
        g.tap("Weiter");
        g.settle();
        assertEquals(16, Settings.getInstance().getAge());
        assertEquals(SceneId.MAIN_MENU, g.scene());
        // Any status except NOT_REQUIRED passes, so the test does not fix which one the form
        // leaves.
        assertNotEquals(Settings.ConsentStatus.NOT_REQUIRED, Settings.getInstance().getConsentStatus());
    }
}
