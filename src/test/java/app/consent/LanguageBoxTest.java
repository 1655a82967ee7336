/*
 * Starts with a Russian default locale and checks that the language box on the age scene, and
 * again in main-menu settings, shows Russian. Opening the box leaves the language unchanged.
 * Picking German from the settings list switches the language code to DE.
 */
package app.consent;

import static org.junit.Assert.*;

import app.locale.LanguageManager;
import app.locale.LanguageManager.LangCode;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager.SceneId;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.veldenix.tictactoe.GameDriver;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageBoxTest {

    /**
     * The language box is the first SelectBox on stage, looked up afresh each time because scenes
     * rebuild their actors.
     */
    @SuppressWarnings("unchecked")
    private static SelectBox<String> box(GameDriver g) {
        return (SelectBox<String>) g.all(a -> a instanceof SelectBox).get(0);
    }

    @Test
    public void aRussianPlayersLanguageBoxShowsRussianAndOpeningItKeepsRussian() {
        // Set before start, because the box's first value comes from the default locale.
        Locale.setDefault(new Locale("ru", "RU"));
        GameDriver g = GameDriver.start();
        assertEquals(SceneId.AGE_CHOICE, g.scene());
        assertEquals("Russian", box(g).getSelected());
        // Opening the list without choosing a row must keep the language.
        g.tap(box(g));
        assertEquals(LangCode.RU, LanguageManager.getCodeOrDefault());
        AgeChoiceSceneTest.tapRow(g, (List<?>) g.all(a -> a instanceof List).get(0), 9);
        // The continue label is looked up in the current language, so the tap works whatever
        // Russian text it shows.
        g.tap(LanguageManager.getText("continue"));
        assertEquals(SceneId.MAIN_MENU, g.scene());

        g.tap(g.image(ResourcesManager.getInstance().mainSettingsRegion));
        // Waits 1.1 s after opening settings before the box is read.
        g.wait(1100);
        assertEquals("Russian", box(g).getSelected());
        g.tap(box(g));
        assertEquals(LangCode.RU, LanguageManager.getCodeOrDefault());
        AgeChoiceSceneTest.tapRow(g, box(g).getList(), box(g).getItems().indexOf("German", false));
        // Only a tapped row changes the language.
        assertEquals(LangCode.DE, LanguageManager.getCodeOrDefault());
    }
}
