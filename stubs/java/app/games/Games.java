// Stand-in for Play Games Services v2 (com.google.android.gms.games.PlayGames) under the names the game
// imports. The player starts signed out and is signed in when sign-in is asked for; submitted scores
// and unlocked achievements are kept for the process (one local player, so its rank is 1). A test may
// name the player and make the next sign-in fail or be cancelled (the player declines).
package app.games;

import android.app.Activity;
import android.content.Intent;
import app.games.achievement.Achievement;
import app.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import leaderboard.LeaderboardInfo;
import leaderboard.PlayerScoreBuffer;
import scores.ScoreEntry;

public final class Games {
    private static boolean signedIn;
    public static String playerName;
    public static Exception nextSignInFailure;
    public static boolean nextSignInCancelled;
    private static final Map<String, Long> bestScores = new HashMap<>();
    private static final Set<String> unlocked = new LinkedHashSet<>();

    private Games() {}

    private static <T> Task<T> notSignedIn() {
        return Tasks.forException(new IllegalStateException("The player is not signed in"));
    }

    public static PlayerAuthClient getSignInClient(Activity activity) {
        return new PlayerAuthClient() {
            @Override
            public Task<BooleanFlag> signIn() {
                synchronized (Games.class) {
                    Exception failure = nextSignInFailure;
                    boolean cancelled = nextSignInCancelled;
                    nextSignInFailure = null;
                    nextSignInCancelled = false;
                    if (failure != null) return Tasks.forException(failure);
                    if (cancelled) return Tasks.forResult(BooleanFlag.FALSE);
                    signedIn = true;
                }
                return Tasks.forResult(BooleanFlag.TRUE);
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                synchronized (Games.class) {
                    return signedIn ? Tasks.forResult(UUID.randomUUID().toString()) : notSignedIn();
                }
            }

            @Override
            public Task<BooleanFlag> isAuthenticated() {
                synchronized (Games.class) { return Tasks.forResult(signedIn ? BooleanFlag.TRUE : BooleanFlag.FALSE); }
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static final class PlayersClient {
        public Task<GamePlayer> getCurrentPlayer() {
            synchronized (Games.class) { return signedIn ? Tasks.forResult(new GamePlayer(playerName)) : notSignedIn(); }
        }
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient() {
            @Override
            public void submitScore(String leaderboardId, long score) {
                synchronized (Games.class) {
                    Long best = bestScores.get(leaderboardId);
                    if (signedIn && (best == null || score > best)) bestScores.put(leaderboardId, score);
                }
            }

            private ScoreEntry entry(String leaderboardId) {
                Long best = bestScores.get(leaderboardId);
                // Rank is fixed at 1 here; Play Games ranks the player among all players.
                return best == null ? null : new ScoreEntry(1, best);
            }

            @Override
            public Task<ResultHolder<ScoreEntry>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int leaderboardCollection) {
                synchronized (Games.class) {
                    return signedIn ? Tasks.forResult(new ResultHolder<>(entry(leaderboardId), false)) : notSignedIn();
                }
            }

            @Override
            public Task<Intent> getLeaderboardIntent(String leaderboardId) {
                // An empty Intent opens nothing here, unlike Play Games, whose intent shows the
                // leaderboard screen.
                synchronized (Games.class) { return signedIn ? Tasks.forResult(new Intent()) : notSignedIn(); }
            }

            @Override
            public Task<ResultHolder<LeaderboardScoreResult>> loadTopScores(String leaderboardId, int timeSpan, int leaderboardCollection, int maxResults) {
                synchronized (Games.class) {
                    if (!signedIn) return notSignedIn();
                    ScoreEntry own = entry(leaderboardId);
                    // At most the local player's own entry is returned, whereas Play Games returns
                    // up to maxResults entries from all players.
                    List<ScoreEntry> top = own == null || maxResults < 1 ? new ArrayList<>() : Collections.singletonList(own);
                    return Tasks.forResult(new ResultHolder<>(
                            new LeaderboardScoreResult(new LeaderboardInfo(), new PlayerScoreBuffer(top)), false));
                }
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            @Override
            public Task<Intent> getAchievementsIntent() {
                synchronized (Games.class) { return signedIn ? Tasks.forResult(new Intent()) : notSignedIn(); }
            }

            @Override
            public Task<ResultHolder<AchievementBuffer>> load(boolean forceReload) {
                synchronized (Games.class) {
                    if (!signedIn) return notSignedIn();
                    List<Achievement> list = new ArrayList<>();
                    for (String id : unlocked) list.add(new Achievement(id, Achievement.STATE_UNLOCKED));
                    return Tasks.forResult(new ResultHolder<>(new AchievementBuffer(list), false));
                }
            }

            @Override
            public void unlock(String achievementId) {
                synchronized (Games.class) { if (signedIn) unlocked.add(achievementId); }
            }

            @Override
            public void increment(String achievementId, int numSteps) {
                // The game has no incremental achievements, so nothing loads steps back: none are kept.
            }
        };
    }
}
