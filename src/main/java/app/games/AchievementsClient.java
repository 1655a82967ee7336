/*
 * Declares the achievement operations: two return Tasks, one for an intent and one for loaded
 * achievements, while unlock and increment return nothing to wait on.
 */
package app.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import app.games.achievement.AchievementBuffer;

public interface AchievementsClient {
    Task<Intent> getAchievementsIntent();

    Task<ResultHolder<AchievementBuffer>> load(boolean forceReload);

    void unlock(String achievementId);

    void increment(String achievementId, int numSteps);
}
