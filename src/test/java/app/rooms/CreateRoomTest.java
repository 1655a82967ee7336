/*
 * Creates a room from the lobby and reads it back from the database, then leaves twice. The first
 * time the room is kept and is shown as the player's own on return. The second time it is removed.
 */
package app.rooms;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;

import app.board.BoardSize;
import app.multiplayer.RoomPaths;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager.SceneId;
import com.veldenix.tictactoe.GameDriver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {
    @Test
    public void createdRoomIsWrittenShownAsOwnAndKeptOrRemovedOnLeaving() {
        GameDriver g = goOnline();
        rename(g, "Zoe");
        String rooms = RoomPaths.INSTANCE.getRoomsPath(BoardSize.BOARD_3x3);
        g.tap("Create");
        // Stepping the button showing 5 forward and the one showing 30 back gives the 7 rounds and
        // 20 s turn asserted below.
        tapSide(g, "5", true);
        tapSide(g, "30", false);
        // The first side choice makes the creator NOUGHT, as read back below.
        g.tap(g.image(ResourcesManager.getInstance().sideSelectRegions[0][0]));
        g.tap("Create");
        g.wait(2500);
        // The rooms path holds one pushed key, and its only child is the new room.
        Map<?, ?> room = (Map<?, ?>) ((Map<?, ?>) read(g, rooms)).values().iterator().next();
        assertEquals("WAITING", room.get("status"));
        assertEquals(7L, room.get("totalRounds"));
        assertEquals(20L, room.get("turnTimeout"));
        assertEquals("NOUGHT", room.get("playerCreatorSeed"));
        assertEquals("Zoe", room.get("playerCreatorDisplayName"));
        // The player's own room is listed without a Join button.
        assertTrue(g.texts().toString(), g.shows("Zoe") && g.shows("7") && !g.shows("Join"));

        g.tap(g.image(ResourcesManager.getInstance().multiplayerBackRegion));
        g.tap("OK");
        g.wait(500);
        assertEquals(SceneId.MAIN_MENU, g.scene());
        assertNotNull(read(g, rooms));

        openDialog(g);
        g.tap("Continue");
        g.wait(2500);
        assertTrue(g.texts().toString(), g.shows("Zoe"));
        g.tap(g.image(ResourcesManager.getInstance().multiplayerBackRegion));
        g.tap("Remove your game");
        g.wait(500);
        assertNull(read(g, rooms));
    }
}
