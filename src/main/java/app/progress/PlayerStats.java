package app.progress;

/**
 * Per-board counters; highestLevel is checked against 10 for the MASTER rank.
 */
public class PlayerStats {

    public int completions;
    public int highestLevel;
    public int bestScore;
    public int wins;
    public int draws;
    public int losses;

}
