/*
 * Walks the age-choice scene. Continue without an age shows a prompt. The language box switches
 * the texts to German. Holding the down arrow scrolls the age list, and tapping the pane's centre
 * picks an age that Weiter then stores. tapRow turns a row index into stage coordinates and is
 * shared with the other consent tests.
 */
package app.consent;

import static org.junit.Assert.*;

import app.locale.Settings;
import app.multiplayer2.ScreenManager.SceneId;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.math.Vector2;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeChoiceSceneTest {

    /** Taps the list's row at the given index. */
    static void tapRow(GameDriver g, List<?> list, int index) {
        // A list without a background has no top padding.
        float top = list.getStyle().background == null ? 0 : list.getStyle().background.getTopHeight();
        // Stage y grows upwards, so rows are measured down from the list's top edge, aiming at the
        // row's centre. For a 400-high list, 40-high items, no padding and index 9: y = 400 − 40 ×
        // 9.5 = 20.
        Vector2 p = list.localToStageCoordinates(
                new Vector2(list.getWidth() / 2, list.getHeight() - top - list.getItemHeight() * (index + 0.5f)));
        g.tapStage(p.x, p.y);
    }

    @Test
    public void continueAsksForAnAgeThenTakesTheScrolledAgeInTheChosenLanguage() {
        GameDriver g = GameDriver.start();
        assertEquals(SceneId.AGE_CHOICE, g.scene());
        g.tap("Continue");
        assertTrue(g.shows("Choose your age to continue"));
        assertEquals(SceneId.AGE_CHOICE, g.scene());

        // The language box is the first SelectBox on stage. It must be opened before its list can
        // be tapped.
        @SuppressWarnings("unchecked") SelectBox<String> language = (SelectBox<String>) g.all(a -> a instanceof SelectBox).get(0);
        g.tap(language);
        // Rows are found by the item's text, so the test follows the list's order wherever German
        // sits.
        tapRow(g, language.getList(), language.getItems().indexOf("German", false));
        assertTrue(g.shows("Wie alt bist du?"));
        assertTrue(g.shows("Wähle dein Alter, um fortzufahren"));

        ScrollPane pane = (ScrollPane) g.all(a -> a instanceof ScrollPane).get(0);
        // The down arrow is found as the first Image rotated by 90 degrees.
        Actor down = g.all(a -> a instanceof Image && a.getRotation() == 90f).get(0);
        // A 700 ms hold is expected to scroll the pane; the next line only checks it moved at all.
        g.hold(down, 700);
        assertTrue(pane.getScrollY() > 0);
        // Tapping the pane's centre selects the row under it, which is the scrolled age.
        g.tapStage(pane.getX() + pane.getWidth() / 2, pane.getY() + pane.getHeight() / 2);
        @SuppressWarnings("unchecked")
        List<Integer> ages = (List<Integer>) g.all(a -> a instanceof List).get(0);
        int age = ages.getSelected();
        // An age above 11 shows the list scrolled past its first rows.
        assertTrue("scrolled past the first rows: " + age, age > 11);
        assertTrue(g.shows("Weiter"));
        g.tap("Weiter");
        assertEquals(age, Settings.getInstance().getAge());
        assertEquals(SceneId.CONSENT, g.scene());
    }
}
