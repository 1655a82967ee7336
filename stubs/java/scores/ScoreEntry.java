// Stand-in for Play Games Services' LeaderboardScore (com.google.android.gms.games.leaderboard.LeaderboardScore):
// a player's rank and score; the stand-in has no names or images for its player.
package scores;

import android.net.Uri;

public final class ScoreEntry {
    private final long rank;
    private final long score;

    public ScoreEntry(long rank, long score) {
        this.rank = rank;
        this.score = score;
    }

    public String getAlias() { return null; }

    public String getUserName() { return null; }

    public Uri getIconUri() { return null; }

    public long getRank() { return rank; }

    public long getScore() { return score; }

    public Uri getImage() { return null; }
}
