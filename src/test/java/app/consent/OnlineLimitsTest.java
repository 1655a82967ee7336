/*
 * Checks the daily cap on online games. Remote config allows 2 games per DAY, and the saved
 * counters say 1 was already played today, so the match joined here is the second. The two helpers
 * stand for the two sides. One writes the creator's move to the turns node kept in owner; the
 * other taps a cell of the online board. Each waits so the write or tap is handled before the next
 * step. After the match, going back to Online must show the limit dialog and stay on the main
 * menu.
 */
package app.consent;

import static app.rooms.OnlineRig.*;
import static org.junit.Assert.*;

import app.multiplayer.RoomPaths;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ScreenManager.SceneId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldenix.shared.multiplayer.data.Seed;
import com.veldenix.shared.multiplayer.data.db.Move;
import com.veldenix.tictactoe.GameDriver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineLimitsTest {
    private GameDriver g;
    private String owner;

    /**
     * Writes a Move of row, column and round to the node in owner, so owner must be set before the
     * first call.
     */
    private void alice(int r, int c, int round) {
        db(owner).setValue(new Move(r, c, round));
        g.wait(400);
    }

    private void me(int r, int c) {
        g.tap(ScreenManager.getInstance().getOnlineGameScene().cells[r][c]);
        g.wait(400);
    }

    /** Two games a day: one was played today, this one is the second, after it the limit dialog shows. */
    @Test
    public void pastTheDailyGamesTheLimitDialogShows() {
        // The config string caps play at 2 games per DAY; it is given as a default value.
        FirebaseRemoteConfig.getInstance(null).setDefaultsAsync(Map.of("multiPlayerNetLimitsConfig", "{maxTimePeriod:DAY,maxPlayedGames:2}"));
        // Today's date in dd-MM-yy form with a DAY count of 1 marks one game as already played
        // today, so the next game reaches the cap of 2.
        GameDriver.prefs().edit().putString("lastDatePlayedOnline", new SimpleDateFormat("dd-MM-yy", Locale.getDefault()).format(new Date()))
                .putInt("playedOnlineGames:DAY", 1).putInt("playedOnlineGames:CURR_MONTH", 1).commit();
        g = goOnline();
        assertEquals(SceneId.ONLINE_MULTIPLAYER, g.scene());
        joinAlicesRoom(g, Seed.CROSS, 3, 60);
        owner = RoomPaths.INSTANCE.getRoundsPath() + "/turnsOwner";
        for (int round = 1; round <= 3; round++) { // Alice wins each round on the top row; round 2 is mine to open
            if (round == 2) me(2, 2);
            alice(0, 0, round);
            me(1, 0);
            alice(0, 1, round);
            me(1, 1);
            alice(0, 2, round);
            // The wait lets the round result pass and the next round begin before the loop runs
            // again.
            g.wait(2500);
        }
        assertTrue(g.texts().toString(), g.shows("You lost!"));
        g.tap("Online");
        // After the capped game, the result screen's Online button lands on the main menu.
        assertEquals(SceneId.MAIN_MENU, g.scene());
        g.tap("Multiplayer");
        g.wait(1200);
        g.tap("Online");
        // A new try at Online brings up the limit dialog, which names tomorrow, instead of opening
        // the lobby.
        assertTrue(g.texts().toString(), g.shows("You reached the online limit") && g.shows("tomorrow"));
        assertEquals(SceneId.MAIN_MENU, g.scene());
    }
}
