package app.gomoku.ai;

import static org.junit.Assert.assertEquals;

import app.config.LeaderboardsTest;
import app.multiplayer2.ResourcesManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldenix.lib.ads.AdManager;
import com.veldenix.tictactoe.GameDriver;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One player asks for an interstitial every N rounds, N from the general config. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    @Test
    public void anInterstitialIsAskedForEveryNRounds() {
        // Set before the game starts, with a cycle of 2 in place of the default.
        FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance()).setDefaultsAsync(
                Collections.singletonMap("generalConfig", "{showFullScreenAdDuringGameRoundCycle: 2}"));
        GameDriver g = LeaderboardsTest.startOfflineGame();
        // Slot r holds the count after round r; slot 0 is never written and stays 0.
        int[] asked = new int[4];
        for (int round = 1; round <= 3; round++) {
            LeaderboardsTest.playRound(g);
            // Read before the new board is tapped, so each count is taken at the end of its round.
            asked[round] = AdManager.interstitialsAsked;
            g.tap(g.image(ResourcesManager.getInstance().newBoardRegion));
        }
        // with the default cycle of 3 the first would come after round 3
        assertEquals("[0, 0, 1, 1]", java.util.Arrays.toString(asked));
    }
}
