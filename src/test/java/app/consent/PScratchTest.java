package app.consent;

import app.locale.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.math.Vector2;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PScratchTest {
    @SuppressWarnings("unchecked")
    @Test
    public void langs() {
        GameDriver g = GameDriver.start();
        for (String lang : new String[]{"Hebrew", "Arabic", "English"}) {
            SelectBox<String> box = (SelectBox<String>) g.all(a -> a instanceof SelectBox).get(0);
            g.tap(box);
            com.badlogic.gdx.scenes.scene2d.ui.List<String> l = box.getList();
            Vector2 p = l.localToStageCoordinates(new Vector2(0, 0));
            System.out.println("POP " + p + " h=" + l.getHeight() + " ih=" + l.getItemHeight() + " pane=" + l.getParent().getY() + "/" + l.getParent().getHeight() + " vis=" + l.getParent().isVisible() + " stage=" + (l.getStage() != null));
            AgeChoiceSceneTest.tapRow(g, box.getList(), box.getItems().indexOf(lang, false));
            System.out.println("AGE " + lang + " " + LanguageManager.getCodeOrDefault() + " sel=" + box.getSelected() + " " + g.texts());
        }
    }
}
