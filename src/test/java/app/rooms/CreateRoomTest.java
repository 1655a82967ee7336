package app.rooms;

import static app.rooms.OnlineRig.*;

import app.board.BoardSize;
import app.multiplayer.RoomPaths;
import app.multiplayer2.ResourcesManager;
import com.veldenix.tictactoe.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {
    @Test
    public void explore() {
        GameDriver g = goOnline();
        g.tap("Create");
        g.wait(300);
        tapSide(g, "5", true);
        tapSide(g, "30", false);
        g.tap(g.image(ResourcesManager.getInstance().sideSelectRegions[0][0]));
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        g.tap("Create");
        g.wait(3000);
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        System.out.println("DB " + read(g, RoomPaths.INSTANCE.getRoomsPath(BoardSize.BOARD_3x3)));
        g.tap(g.image(ResourcesManager.getInstance().multiplayerBackRegion));
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        g.tap("OK");
        g.wait(1000);
        System.out.println("SCENE " + g.scene() + " " + g.texts());
        System.out.println("DB " + read(g, RoomPaths.INSTANCE.getRoomsPath(BoardSize.BOARD_3x3)));
    }
}
