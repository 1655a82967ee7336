/*
 * Declares leaderboard operations: submitScore returns nothing, while score and intent lookups
 * return Tasks. Top scores come back as a LeaderboardScoreResult inside a ResultHolder.
 */
package app.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import leaderboard.LeaderboardInfo;
import leaderboard.PlayerScoreBuffer;
import scores.ScoreEntry;

public interface LeaderboardsClient {
    void submitScore(String leaderboardId, long score);


    Task<ResultHolder<ScoreEntry>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int leaderboardCollection);


    Task<Intent> getLeaderboardIntent(String leaderboardId);


    Task<ResultHolder<LeaderboardScoreResult>> loadTopScores(String leaderboardId, int timeSpan, int leaderboardCollection, int maxResults);

    /**
     * Pairs leaderboard info with a player score buffer. release calls release on the player
     * buffer, so that buffer must not be used afterward, and a null playerBuffer makes release
     * throw.
     */
    class LeaderboardScoreResult {

        private final LeaderboardInfo scoreBuffer;

        private final PlayerScoreBuffer playerBuffer;

        public LeaderboardScoreResult(LeaderboardInfo scoreBuffer, PlayerScoreBuffer playerBuffer) {
            this.scoreBuffer = scoreBuffer;
            this.playerBuffer = playerBuffer;
        }

        public PlayerScoreBuffer getPlayerBuffer() {
            return playerBuffer;
        }

        public void release() {
            playerBuffer.release();
        }

    }

}
