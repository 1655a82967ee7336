package app.progress;

/**
 * Per-board counters; totalSteps is checked against 10 for the MASTER rank.
 */
public class PlayerStats {

    public int wins;
    public int totalSteps;
    public int playTime;
    public int games;
    public int losses;
    public int ties;

}
