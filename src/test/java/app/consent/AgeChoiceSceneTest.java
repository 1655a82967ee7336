package app.consent;

import static org.junit.Assert.*;

import app.multiplayer2.ScreenManager.SceneId;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeChoiceSceneTest {

    @Test
    public void pickAnAgeAndContinue() {
        GameDriver g = GameDriver.start();
        System.out.println("SCENE " + g.scene() + " " + g.texts());
    }
}
