/*
 * Keeps achievement progress in the activity's private preferences while offline, and pushes it to
 * an achievements client once one is obtained. The caller sets the listener and both id arrays,
 * then calls connect(). connect() creates the client and runs syncAchievements(), which replays
 * stored unlocks and increments and ends with loadAchievements(). Preference keys are the id
 * prefixed with "unlocked" or "incremented". A null client, before connect() or after signOut(),
 * is what isConnected() reports and what makes unlock() store the unlock locally instead.
 */
package app.config;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import app.games.AchievementsClient;
import app.games.Games;
import app.games.ResultHolder;
import app.games.achievement.Achievement;
import app.games.achievement.AchievementBuffer;
import logging.Log2;

public class AchievementManager {
  private Activity activity;
  private ResultCallback listener;
  /**
   * Null until connect() and again after signOut(). Methods reached from outside check it before
   * use; syncAchievements() calls increment() on it unchecked because it only runs right after
   * connect() assigns it.
   */
  private AchievementsClient achievementsClient;
  /**
   * Both arrays must be set before connect(), since syncAchievements() iterates over them and a
   * for-each over a null array throws.
   */
  private String[] unlockedIds;
  private String[] incrementalIds;

  public AchievementManager(Activity activity) {
    this.activity = activity;
  }

  private int getIncrementCount(String achievementId) {
    // Mode 0 is the private mode of Activity.getPreferences. An id with no stored count yields 0,
    // which syncAchievements() treats as nothing to send.
    return activity.getPreferences(0).getInt("incremented" + achievementId, 0);
  }

  /**
   * This replays unlock() for every id already marked unlocked in preferences. Pending increment
   * counts are sent to the client, then reset to 0. loadAchievements() is called at the end,
   * so the listener must already be set.
   */
  private void syncAchievements() {
    for (String id : unlockedIds) {
      if (isUnlocked(id)) {
        Log2.d("Unlocking achievement " + id);
        unlock(id);
        setUnlocked(id, true);
      }
    }
    for (String id : incrementalIds) {
      int amount = getIncrementCount(id);
      if (amount > 0) {
        Log2.d("Incrementing achievement " + id);
        achievementsClient.increment(id, amount);
        setIncrementCount(id, 0);
      }
    }
    loadAchievements();
  }

  private void setIncrementCount(String achievementId, int amount) {
    // commit() writes synchronously before returning, so the reset to 0 in syncAchievements() is
    // persisted before the next id is handled.
    activity.getPreferences(0).edit().putInt("incremented" + achievementId, amount).commit();
  }

  private void setUnlocked(String id, boolean unlocked) {
    activity.getPreferences(0).edit().putBoolean("unlocked" + id, unlocked).commit();
  }

  public void signOut() {
    achievementsClient = null;
  }

  public boolean isUnlocked(String achievement) {
    SharedPreferences prefs = activity.getPreferences(0);
    return prefs.getBoolean("unlocked"+achievement, false);
  }

  public void connect() {
    // The client is assigned before syncing because unlock() only forwards to the client when it
    // is non-null; otherwise the replayed unlocks would just be stored again.
    achievementsClient = Games.getAchievementsClient(activity);
    syncAchievements();
  }

  public boolean isConnected() {
    return achievementsClient != null;
  }

  public void loadAchievements() {
    Log2.d("achievementsClient " + achievementsClient + ", listenerResult = " + listener);
    // The listener must be non-null here. Every path, including a missing client, reports exactly
    // once through onResult, with null meaning "no data".
    if (achievementsClient == null) {
      listener.onResult(null);
    } else {
      try {
        achievementsClient
            .load(false)
            .addOnCompleteListener(
                new OnCompleteListener<ResultHolder<AchievementBuffer>>() {
                  @Override
                  public void onComplete(Task<ResultHolder<AchievementBuffer>> task) {
                    ResultHolder<AchievementBuffer> result;
                    try {
                      // getResult() throws when the task failed, so a failed load is logged and
                      // reported as null instead of escaping the callback.
                      result = task.getResult();
                    } catch (Exception e) {
                      Log2.logException(e);
                      listener.onResult(null);
                      return;
                    }
                    Log2.d("task " + result);
                    if (result == null) {
                      listener.onResult(null);
                      return;
                    }

                    AchievementBuffer buffer = result.getValue();
                    if (buffer != null) {
                      Map<String, Boolean> achievements = new HashMap<String, Boolean>();
                      for (Achievement achievement : buffer) {
                        // The value is true exactly when getState() returns 0. For example, ids a
                        // and b with states 0 and 1 give {a=true, b=false}.
                        achievements.put(achievement.getAchievementId(), achievement.getState() == 0);
                      }
                      // The buffer is released once its entries are copied into the map and before
                      // the listener runs, so the listener only sees the plain map.
                      buffer.release();
                      listener.onResult(achievements);
                    } else {
                      listener.onResult(null);
                    }
                  }
                });
      } catch (Exception e) {
        Log2.logException(e);
        listener.onResult(null);
      }
    }
  }

  public void setIncrementalIds(String[] incrementalIds) {
    this.incrementalIds = incrementalIds;
  }

  public void setListener(ResultCallback listener) {
    this.listener = listener;
  }

  public void setUnlockedIds(String[] unlockedIds) {
    this.unlockedIds = unlockedIds;
  }

  public void showAchievements() {
    Log2.d("achievementsClient = " + achievementsClient);
    // Without a client nothing is shown and no error is reported.
    if (achievementsClient == null) return;
    achievementsClient
        .getAchievementsIntent()
        .addOnSuccessListener(
            new OnSuccessListener<Intent>() {
              @Override
              public void onSuccess(Intent intent) {
                Log2.d("onSuccess before starting activityForResult");
                // request code of the achievements screen
                activity.startActivityForResult(intent, 9003);
              }
            })
        .addOnFailureListener(
            new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                // Failures go to the shared GameServices listener with a localized message, not to
                // this class's ResultCallback.
                GameServices.getInstance().listener.onError(e, activity.getString(ResIds.errorMessageRes));
              }
            });
  }

  public void unlock(String id) {
    // When there is no client or the user is not signed in, the unlock is only recorded in
    // preferences. The next connect() replays it through syncAchievements().
    if (achievementsClient == null || !GameServices.getInstance().isSignedIn()) {
      setUnlocked(id, true);
    } else {
      achievementsClient.unlock(id);
    }
  }

  /**
   * Receives a map from achievement id to its state check, or null when there is no client, the
   * load failed or no data came back.
   */
  public interface ResultCallback {
    void onResult(Map<String, Boolean> map);
  }

}
