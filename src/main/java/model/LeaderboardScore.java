package model;

import android.net.Uri;

/**
 * One leaderboard row as the game keeps it: the player's names and images, rank and score.
 */
public class LeaderboardScore {
    /**
     * Object fields stay null until their setter runs. No setter checks its argument.
     */
    private String alias;
    private String userName;
    private Uri iconUri;
    /**
     * Rank and score start at zero, as Java long fields do, until set.
     */
    private long rank;
    private long score;
    private Uri image;

    public void setAlias(String alias) { this.alias = alias; }

    public void setUserName(String userName) { this.userName = userName; }

    public void setIconUri(Uri iconUri) { this.iconUri = iconUri; }

    public void setRank(long rank) { this.rank = rank; }

    public long getRank() { return rank; }

    public void setScore(long score) { this.score = score; }

    public void setImage(Uri image) { this.image = image; }
}
