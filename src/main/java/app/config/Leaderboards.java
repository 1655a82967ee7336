/*
 * Wraps a leaderboards client for one activity: it loads the current player's score and a page of
 * top scores, converts each entry to a LeaderboardScore for a LeaderboardListener, and opens the
 * leaderboard screen. Scores submitted while no client is set, or while the shared GameServices
 * reports no sign-in, are kept as a best score per leaderboard in the activity's private
 * preferences. connect, called by GameServices after sign-in, stores the client and pushes those
 * cached scores; after reset the load and show methods return without effect. setLeaderboardIds
 * must run before connect, since the cached-score pass iterates that array.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.games.Games;
import app.games.LeaderboardsClient;
import app.games.ResultHolder;

import logging.Log2;
import model.LeaderboardScore;
import scores.ScoreEntry;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Leaderboards {

    private Activity activity;

    private LeaderboardListener listener;
    private LeaderboardsClient leaderboardsClient;

    /**
     * The ids whose cached scores connect pushes to the server.
     */
    private String[] leaderboardIds;

    // leaderboards listener
    public interface LeaderboardListener {
        /**
         * Each result carries the leaderboard id it was requested for, so one listener can serve
         * several boards.
         */
        void onTopScoresLoaded(String leaderboardId, List<LeaderboardScore> scores);

        void onPlayerScoreLoaded(String leaderboardId, LeaderboardScore score);
    }

    public Leaderboards(Activity activity) {
        this.activity = activity;
    }

    public void reset() {
        // With the listener cleared, a request still in flight throws NullPointerException on
        // delivery, which is caught and logged.
        leaderboardsClient = null;
        listener = null;
    }

    // SERVICE LISTENER METHODS

    // after signed in initiate connection to leaderboards services
    public void connect() {
        this.leaderboardsClient = Games.getLeaderboardsClient(activity);
        // Cached scores go to the server here only if GameServices already reports a sign-in;
        // submitScore decides.
        submitPendingScores();
    }

    public boolean isConnected() {
        return leaderboardsClient != null;
    }

    public void loadPlayerScore(final String leaderboardId, int timeSpan) {

        if (leaderboardsClient == null) return;

        // A timeSpan outside 0 to 2 is clamped to 2, e.g. -1 or 5 both become 2.
        if (timeSpan < 0 || timeSpan > 2) timeSpan = 2;

        // get user score
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, 0)
                .addOnSuccessListener(new OnSuccessListener<ResultHolder<ScoreEntry>>() {
                    @Override
                    public void onSuccess(ResultHolder<ScoreEntry> scores) {
                        // If the player has no score, an empty LeaderboardScore is still
                        // delivered; a NullPointerException, such as with no listener set, is
                        // logged and the result dropped, and a failed load has no listener, so it
                        // produces no callback.
                        try {
                            // merge results for our current player (one result)
                            ScoreEntry userScore = scores.getValue();
                            LeaderboardScore pScore = new LeaderboardScore();
                            if (userScore != null) {
                                pScore.setAlias(userScore.getAlias()); // alias
                                pScore.setUserName(userScore.getUserName()); //User Name
                                pScore.setIconUri(userScore.getIconUri()); //user Icon URI
                                pScore.setRank(userScore.getRank());
                                pScore.setScore(userScore.getScore());
                                Log2.logWithTag("xo", "loaded user score = " + userScore.getScore());
                            }

                            // notify listener
                            listener.onPlayerScoreLoaded(leaderboardId, pScore);
                        } catch (NullPointerException e) {
                            Log2.logException(e);
                        }
                    }
                });
    }

    public void loadTopScores(final String leaderboardId, int pageSize, int timeSpan) {

        if (leaderboardsClient == null) return;

        if (timeSpan < 0 || timeSpan > 2) timeSpan = 2;

        // get all scores with defined parameters
        leaderboardsClient
                .loadTopScores(
                        leaderboardId, // The leaderboard id.
                        timeSpan, // The time span for the data.
                        0, // The collection to look in.
                        pageSize) // The optimal page size in the data set.

                .addOnSuccessListener(new OnSuccessListener<ResultHolder<LeaderboardsClient.LeaderboardScoreResult>>() {
                    @Override
                    public void onSuccess(ResultHolder<LeaderboardsClient.LeaderboardScoreResult> scoresAnnotatedData) {
                        Log2.debug("got result for TOP PLAYERS. scoresAnnotatedData = " + scoresAnnotatedData);
                        // Null entries are skipped, the image is copied beyond the fields used for
                        // the player score, and the list keeps the order of the returned buffer;
                        // any NullPointerException drops the whole page.
                        try {
                            // fill the local list of leaderboard items
                            Iterator<ScoreEntry> it = scoresAnnotatedData.getValue().getPlayerBuffer().iterator();
                            List<LeaderboardScore> scores = new ArrayList<>();
                            while (it.hasNext()) {
                                ScoreEntry gameScore = it.next();
                                if (gameScore != null) {
                                    LeaderboardScore score = new LeaderboardScore();
                                    score.setAlias(gameScore.getAlias());
                                    score.setUserName(gameScore.getUserName()); //User Name
                                    score.setIconUri(gameScore.getIconUri()); //user Icon URI
                                    score.setRank(gameScore.getRank());
                                    score.setScore(gameScore.getScore());

                                    Log2.debug("got result for TOP PLAYERS user img = " + gameScore.getImage());
                                    score.setImage(gameScore.getImage());
                                    // add object to list
                                    scores.add(score);
                                }
                            }

                            // notify listener
                            listener.onTopScoresLoaded(leaderboardId, scores);
                        } catch (NullPointerException e) {
                            Log2.logException(e);
                        }
                    }
                });
    }

    public void setLeaderboardIds(String[] leaderboardIds) {
        this.leaderboardIds = leaderboardIds;
    }

    // set the listener for leaderboards
    public void setListener(LeaderboardListener listener) {
        Log2.debug("setServiceListener = " + listener + ", listener before: " + this.listener);
        this.listener = listener;
    }

    // show the leaderboard for specific ID
    public void showLeaderboard(String leaderboardId) {
        if (leaderboardsClient == null) return;

        // Opens the screen with the request code kept by GameServices; on failure the shared
        // GameServices listener receives the error and the error message string.
        leaderboardsClient.getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent,
                                GameServices.getInstance().leaderboardRequestCode);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        GameServices.getInstance().listener
                                .onError(e, activity.getString(ResIds.errorMessageRes));
                    }
                });
    }

    // submit score to the server or to local cache
    public void submitScore(String leaderboardId, long score) {
        // The offline path keeps only the best score: with 120 cached, submitting 90 leaves 120
        // while 150 replaces it; with nothing cached the read gives -1, so any score above -1 is
        // stored.
        if (leaderboardsClient == null || !GameServices.getInstance().isSignedIn()) {
            long localScore = readLocalScore(leaderboardId);
            if (score > localScore) saveLocalScore(leaderboardId, score);
        } else
            leaderboardsClient.submitScore(leaderboardId, score);
    }

    private void submitPendingScores() {

        // submit local scores
        for (String leaderboardId : leaderboardIds) {
            // -1 marks an empty slot; once a cached score has been passed to submitScore, the slot
            // is reset to -1.
            long localScore = readLocalScore(leaderboardId);
            if (localScore != -1) {
                submitScore(leaderboardId, localScore);
                saveLocalScore(leaderboardId, -1);
            }
        }
    }

    private void saveLocalScore(String leaderboardId, long score) {
        // Key is "score_" plus the id, e.g. "score_abc", in the activity's own preferences; commit
        // writes synchronously on the calling thread.
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong("score_" + leaderboardId, score)
                .commit();
    }

    private long readLocalScore(String leaderboardId) {
        // Returns -1 when nothing is stored for this id.
        return activity.getPreferences(Context.MODE_PRIVATE)
                .getLong("score_" + leaderboardId, -1);
    }

}
