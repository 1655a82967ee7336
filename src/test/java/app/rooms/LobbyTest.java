package app.rooms;

import static app.rooms.OnlineRig.*;

import app.board.BoardSize;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    @Test
    public void explore() {
        GameDriver g = goOnline();
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        String alice = room(BoardSize.BOARD_3x3, "Alice", Seed.CROSS, 5, 30, 0);
        room(BoardSize.BOARD_3x3, "Oldie", Seed.CROSS, 5, 30, 600);
        room(BoardSize.BOARD_7x7, "Bob", Seed.NOUGHT, 3, 20, 0);
        g.wait(3000);
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        String carol = room(BoardSize.BOARD_3x3, "Carol", Seed.NOUGHT, 7, 15, 0);
        db(alice + "/status").setValue("ACTIVE");
        g.wait(1000);
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        db(carol).setValue(null);
        g.wait(1000);
        System.out.println("SCENE " + g.scene() + " " + g.texts());
    }
}
