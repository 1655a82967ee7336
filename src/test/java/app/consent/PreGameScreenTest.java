package app.consent;

import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreGameScreenTest {
    @Test
    public void explore() {
        GameDriver g = GameDriver.startWithAge(30);
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        g.tap("One player");
        g.settle();
        System.out.println("SCENE " + g.scene() + " " + g.texts());
    }
}
