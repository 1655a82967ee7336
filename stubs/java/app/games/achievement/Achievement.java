// Stand-in for Play Games Services' Achievement (com.google.android.gms.games.achievement.Achievement).
package app.games.achievement;

public final class Achievement {
    public static final int STATE_UNLOCKED = 0;

    private final String achievementId;
    private final int state;

    public Achievement(String achievementId, int state) {
        this.achievementId = achievementId;
        this.state = state;
    }

    public String getAchievementId() { return achievementId; }

    public int getState() { return state; }
}
