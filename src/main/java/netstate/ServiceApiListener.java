/*
 * Turns the core's platform requests into Android Handler messages. Most methods call send with a
 * fixed message code, an optional int in arg1 and an optional object, and many simply delegate to
 * a sibling. Callbacks travel as the message object. submitScore and unlockAchievement instead
 * post a runnable to the same handler, while fetchUsername reads GameServices directly on the
 * calling thread.
 */
package netstate;

import android.os.Handler;

import app.bravono.MultiplayerDialog;
import app.config.GameServices;
import app.events.AdResult;
import app.events.AnalyticsEvent;
import app.events.SettingKey;
import app.locale.AdType;
import app.locale.Settings;
import app.progress.PlayerStats;
import app.theme.XoSet;
import auth.AuthCallback;
import com.veldenix.shared.corebridge.NetConnectionObserverInfo;
import com.veldenix.shared.sam.CallbackResult;
import gamesapi.GamesResult;
import billing.Product;

import java.util.List;
import java.util.Map;

/**
 * The core's way to the Android side: each call becomes a message for ServiceApiHandler, which runs
 * it on the UI thread. Several names lead to the same message, as the callers name them.
 */
public class ServiceApiListener {
    private final Handler handler;

    /**
     * Every queued request runs on the thread of this handler's looper.
     */
    public ServiceApiListener(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, int arg1, Object obj) {
        // arg2 is always 0. obtainMessage takes a pooled Message and sendToTarget queues it, so
        // the call returns before any work is done.
        handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
    }

    private void send(int what, Object obj) {
        // Messages without an int argument carry 0 in arg1.
        send(what, 0, obj);
    }

    // ads
    public void loadAd(AdType type) { send(1, type.getValue(), null); }
    /**
     * Sends the same message as loadAd: the ad type goes as its int value in arg1, with no object.
     */
    public void setAdType(AdType type) { loadAd(type); }
    public void showAd(AdType type, boolean isShow) { send(2, type.getValue(), null); }
    /**
     * Visibility picks between two message codes rather than passing a flag; the type's value
     * rides in arg1.
     */
    public void setAdVisible(AdType type, boolean visible) { send(visible ? 3 : 4, type.getValue(), null); }
    /**
     * The callback is the message object and travels with no int argument.
     */
    public void showRewardedAd(CallbackResult<AdResult> callback) { send(5, callback); }

    // share
    public void share(String text) { send(40, text); }
    /**
     * Every share name ends in one message, with the text as its object.
     */
    public void shareApp(String text) { share(text); }
    public void shareMessage(String text) { share(text); }
    public void shareScreenshot(String text) { share(text); }

    // analytics and errors
    public void logEvent(AnalyticsEvent event) { send(41, event); }
    public void logSetting(SettingKey key) { send(43, key); }
    /**
     * Sends the same message as logSetting, with the key as the object.
     */
    public void sendUserProperty(SettingKey key) { logSetting(key); }
    public void sendSettings(List<SettingKey> keys) { send(44, keys); }
    /**
     * Sends the same message as sendSettings; the whole list is one object.
     */
    public void logSettings(List<SettingKey> keys) { sendSettings(keys); }
    public void recordException(Throwable t) { send(45, t); }
    public void flush() { send(81, null); }
    /** At the first main menu: analytics go on unless the user refused consent. */
    public void beginLoad() { if (Settings.getInstance().needsConsentDialog()) flush(); }

    // sign-in and Play Games
    public void signIn(AuthCallback callback) { send(50, callback); }
    public void checkSignIn(AuthCallback callback) { signIn(callback); }
    /**
     * resetSignIn and resetSignInCache send one message with nothing attached.
     */
    public void resetSignIn() { send(100, null); }
    public void resetSignInCache() { resetSignIn(); }
    /**
     * The flag travels as 1 or 0 in arg1, for example true becomes 1. The flagged signIn and
     * requestGamesSignIn send this same message.
     */
    public void checkGameServices(boolean showError, CallbackResult<GamesResult> callback) { send(52, showError ? 1 : 0, callback); }
    public void signIn(boolean showError, CallbackResult<GamesResult> callback) { checkGameServices(showError, callback); }
    public void requestGamesSignIn(boolean showError, CallbackResult<GamesResult> callback) { checkGameServices(showError, callback); }
    public void openLeaderboard(String leaderboardId) { send(61, leaderboardId); }
    /**
     * Sends the same message as openLeaderboard, with the id as the object.
     */
    public void showLeaderboard(String leaderboardId) { openLeaderboard(leaderboardId); }
    public void openMyRanks() { send(70, null); }
    public void openShop() { openMyRanks(); }
    /**
     * The callback is the message object.
     */
    public void requestLeaderboardPosition(CallbackResult<String> callback) { send(85, callback); }
    /** The achievements are loaded after a sign-in (GameServices), not at the start. */
    public void initialize() { }
    public void observeStepResults(CallbackResult<Map<MultiplayerDialog.AccessStep, Boolean>> callback) { send(96, callback); }
    public void submitScore(String leaderboardId, int score) {
        // Unlike the message-based calls, this posts a runnable, so GameServices is reached on the
        // handler's thread later, not during this call.
        handler.post(() -> GameServices.getInstance().leaderboards.submitScore(leaderboardId, score));
    }
    public void unlockAchievement(String achievementId) {
        // Posted like submitScore, so the unlock runs on the handler's thread.
        handler.post(() -> GameServices.getInstance().achievements.unlock(achievementId));
    }

    // profile name
    public void setUsername(String name) { send(82, name); }
    public void updateUsername(String name) { setUsername(name); }
    /**
     * Runs on the caller's thread with no message, returning whatever name GameServices holds at
     * that moment; getServerUsername returns the same.
     */
    public String fetchUsername() { return GameServices.getInstance().getDisplayName(); }
    public String getServerUsername() { return fetchUsername(); }
    public void syncProfile() { }

    // shop
    public void purchase(Product product) { send(53, product); }
    /**
     * refreshPlayerState sends this same message.
     */
    public void prepareShop() { send(54, null); }
    public void refreshPlayerState() { prepareShop(); }
    public void fetchPrices() { send(55, null); }

    // network
    public void checkNetworkAvailable(CallbackResult<Boolean> callback) { send(80, callback); }
    /**
     * checkNetwork and checkConnectivity only forward to checkNetworkAvailable.
     */
    public void checkNetwork(CallbackResult<Boolean> callback) { checkNetworkAvailable(callback); }
    public void checkConnectivity(CallbackResult<Boolean> callback) { checkNetworkAvailable(callback); }
    public void checkParentalGate(CallbackResult<Boolean> callback) { checkNetworkAvailable(callback); }
    /**
     * The observer info is the message object. registerListener sends the same message, and the
     * unregister calls use a separate code.
     */
    public void registerNetObserver(NetConnectionObserverInfo<?> info) { send(97, info); }
    public void registerListener(NetConnectionObserverInfo<?> info) { registerNetObserver(info); }
    public void unregisterNetObserver(NetConnectionObserverInfo<?> info) { send(98, info); }
    public void unregisterListener(NetConnectionObserverInfo<?> info) { unregisterNetObserver(info); }

    // stored stats and colour sets
    public void loadStats(CallbackResult<Map<String, PlayerStats>> callback) { send(83, callback); }
    public void saveStats(Map<String, PlayerStats> stats) { send(84, stats); }
    public void requestUnlockedSets(CallbackResult<List<String>> callback) { send(90, callback); }
    public void saveColorSets(Map<String, XoSet> sets) { send(91, sets); }

    // store pages, review, contacts
    public void openStorePage() { send(87, null); }
    public void markOldVersionHandled() { openStorePage(); }
    public void openMoreGames() { send(88, null); }
    public void prepareRecommendPage() { send(92, null); }
    /**
     * showRecommendation and requestReview both send this one message.
     */
    public void launchReview() { send(93, null); }
    public void showRecommendation() { launchReview(); }
    public void requestReview() { launchReview(); }
    public void openEmail() { send(94, null); }
    public void openTelegram() { send(95, null); }

    // parental gate and consent
    public void checkParentalGateServer(CallbackResult<Boolean> callback) { send(99, callback); }
    public void checkAppPublished(CallbackResult<Boolean> callback) { checkParentalGateServer(callback); }
    /**
     * The two consent requests use separate codes, each carrying its callback as the message
     * object.
     */
    public void requestConsentUmp(CallbackResult<Boolean> callback) { send(101, callback); }
    public void requestConsent(CallbackResult<Boolean> callback) { send(102, callback); }
}
