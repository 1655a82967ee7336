// Stand-in for Play Games Services' LeaderboardScoreBuffer: loaded scores, released after reading.
package leaderboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import scores.ScoreEntry;

public final class PlayerScoreBuffer {
    private final List<ScoreEntry> scores;

    public PlayerScoreBuffer(List<ScoreEntry> scores) { this.scores = new ArrayList<>(scores); }

    public Iterator<ScoreEntry> iterator() { return scores.iterator(); }

    public void release() { scores.clear(); }
}
