/*
 * Plays offline 3x3 rounds until the Student rank is reached and checks that the achievement is
 * stored as unlocked locally. It then starts online and checks that the achievement reached the
 * achievements client after the profile opened, and that My ranks starts an activity for a result.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.games.Games;
import app.games.achievement.Achievement;
import app.multiplayer2.ResourcesManager;
import app.progress.AchievementManager;
import com.veldenix.tictactoe.GameDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Student rank, won offline on 3x3, unlocks its achievement on sign-in; My ranks opens the achievements. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Test
    public void aRankGainedOfflineUnlocksItsAchievementOnSignIn() {
        GameDriver g = LeaderboardsTest.startOfflineGame();
        // At most 40 rounds are played, stopping as soon as the rank is Student; the assert below
        // fails if 40 are not enough.
        for (int round = 0; round < 40 && AchievementManager.getInstance().rank != AchievementManager.Rank.STUDENT; round++) {
            LeaderboardsTest.playRound(g);
            g.tap(g.image(ResourcesManager.getInstance().newBoardRegion));
        }
        assertEquals(AchievementManager.Rank.STUDENT, AchievementManager.getInstance().rank);
        String id = AchievementManager.getInstance().getAchievementId("achievementStudent");
        // The local record is a boolean preference named unlocked followed by the achievement id.
        assertTrue(g.controller.get().getPreferences(0).getBoolean("unlocked" + id, false));

        g = SignInTest.startOnline();
        g.tap("My profile");
        g.wait(200);
        boolean sent = false;
        // sent becomes true if any loaded achievement has the Student id.
        for (Achievement a : Games.getAchievementsClient(null).load(false).getResult().getValue())
            sent |= a.getAchievementId().equals(id);
        assertTrue(sent);

        g.tap("My ranks");
        // My ranks is checked through the request code of the next activity started for a result.
        assertEquals(9003, shadowOf(g.controller.get()).getNextStartedActivityForResult().requestCode);
    }
}
