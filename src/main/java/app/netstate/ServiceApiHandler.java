/*
 * Routes integer-coded messages from the shared game code to Android services: ads, sharing,
 * games-service sign-in, leaderboards, achievements, saved stats, network observers, analytics,
 * crash reports, purchases, consent forms, and links to the store, email or Telegram.
 * handleMessage switches on msg.what and reads its inputs from arg1, arg2 and obj. It either acts
 * at once or starts an asynchronous request. Leaderboard and achievement replies come back through
 * the listener methods, which pass them to the callback saved from the latest request of that
 * kind. Actions that hand control to another app first set the shared pause reason in Settings.
 */
package app.netstate;

import app.config.GameServices;
import app.config.Leaderboards;
import app.locale.AdType;
import app.locale.AppLog;
import app.locale.AppPreferences;
import app.locale.LanguageManager;
import app.locale.Settings;
import app.locale.Settings.PauseReason;
import app.multiplayer2.ServiceManager;
import app.bravono.MultiplayerDialog;
import app.progress.AchievementManager;
import app.progress.LeaderboardManager;
import purchase.PurchaseManager;
import model.LeaderboardScore;
import gamesapi.GamesResult;
import billing.Product;
import app.events.AnalyticsEvent;
import auth.AuthCallback;
import app.events.SettingKey;
import logging.Log2;
import kotlin.text.Regex;
import analytics.Analytics;
import netstate.CrashReporter;
import com.veldenix.tictactoe.api.ConsentUMP;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldenix.lib.ads.AdManager;
import com.veldenix.shared.corebridge.NetConnectionObserverInfo;
import com.veldenix.shared.sam.CallbackResult;
import com.veldenix.tictactoe.AndroidLauncher;
import com.veldenix.tictactoe.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A Handler subclass, so each message is processed on the looper of the thread that built the
 * handler. It also implements the leaderboard listener and achievement result interfaces, and
 * registers itself as the leaderboard listener before each leaderboard load.
 */
public class ServiceApiHandler extends Handler implements Leaderboards.LeaderboardListener,
        app.config.AchievementManager.ResultCallback {
    /**
     * Held weakly so a queued message does not keep the launcher alive; handleMessage drops every
     * message once the reference has been cleared.
     */
    private WeakReference<AndroidLauncher> launcherRef;
    /**
     * Holds the most recently built parental gate dialog; each new gate replaces it.
     */
    private AlertDialog dialog;
    /**
     * Only the latest callback of each kind is kept, so a second request sent before the first
     * answers takes over both replies.
     */
    private CallbackResult<String> leaderPosCallback;
    private CallbackResult<List<LeaderboardScore>> topPlayersCallback;
    private CallbackResult<Map<String, Boolean>> awardsCallback;
    /**
     * Receives the ad load, show and content messages; handleMessage uses it without a null check,
     * so it must be supplied.
     */
    private AdManager adManager;

    public ServiceApiHandler(AndroidLauncher launcher, AdManager adManager) {
        launcherRef = new WeakReference<>(launcher);
        this.adManager = adManager;
        initLauncher();
    }


    private void openTelegram(final AndroidLauncher launcher) {
        // The pause reason is set before leaving so the game can tell this pause apart from others
        // when it resumes.
        Settings.getInstance().pauseReason = PauseReason.OUTSIDE_APP;
        // Russian-language users get a separate channel name; every other language, and the
        // default, gets the other one.
        String domain = LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.RU ? "example_channel_ru" : "example_channel";
        try {
            // fall back to the alternative Telegram client if the official one is missing
            try {
                // getPackageInfo throws when a package is absent, so this works purely as an
                // installed check.
                launcher.getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            } catch (PackageManager.NameNotFoundException e) {
                launcher.getPackageManager().getPackageInfo("org.thunderdog.challegram", 0);
            }
            launcher.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("tg://resolve?domain="+domain)));
        } catch (Exception e) {
            try {
                launcher.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.telegram.me/"+domain)));
            } catch (Exception e2) {
                AppLog.logException(e2);
            }
        }

    }

    // region Parental Gate
    private void showParentalGate(final AndroidLauncher launcher, final CallbackResult<Boolean> callback) {
        // nextInt(6) gives 0 to 5, so each factor is 2 to 7 and the product is 4 to 49; for
        // example 3 and 7 show "3 x 7 = ?" with answer 21.
        Random random = new Random();
        final int first = random.nextInt(6) + 2;
        final int second = random.nextInt(6) + 2;
        final String sample = first + " x " + second + " = ?";

        final EditText input = new EditText(launcher);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        final AlertDialog.Builder alert = new AlertDialog.Builder(launcher);
        alert.setView(input);
        alert.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(LanguageManager.getText("parental_control"))
                .setMessage(sample)
                .setPositiveButton(LanguageManager.getText("continue"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The answer is checked against the factors captured when the dialog was
                        // built, not against the text in the message.
                        boolean isCorrectAnswer = isAnswerCorrect(first, second, input.getText().toString());
                        AppLog.logInfo("xo", "Parental Gate: isCorrectAnswer=" + isCorrectAnswer);
                        if (isCorrectAnswer) {
                            // Recording success lets cases 94 and 95 skip the gate later; a wrong
                            // answer records nothing, so the gate is asked again next time.
                            Settings.getInstance().markParentalGateShown();
                        }
                        // The callback runs before the dialog closes, and the result is false for
                        // a wrong answer just as for a cancel.
                        callback.onResult(isCorrectAnswer);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(
                        LanguageManager.getText("cancel"),
                        (dialog, which) -> callback.onResult(false))
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                        // The dialog is not cancelable, so the back key would do nothing by
                        // default; it is handled here as an explicit cancel that reports false.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            AppLog.logInfo("xo", "Parental Gate: onKey cancel");
                            callback.onResult(false);
                            dialog.cancel();
                            return true;
                        }
                        return false;
                    }
                });
        dialog = alert.create();
        // Without these two calls a touch outside or a plain back press could close the dialog
        // without the callback hearing about it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private boolean isAnswerCorrect(int first, int second, String userText) {
        int userAnswer;
        try {
            // Kotlin's Regex.matches needs the whole text to match, so "", "21 " or "-4" all
            // return false before any parsing.
            if (!new Regex("\\d+").matches(userText)) {
                return false;
            }
            // Digits can still overflow an int, for example "99999999999"; parseInt then throws.
            userAnswer = Integer.parseInt(userText);
        } catch (Exception e) {
            // After an overflow the answer becomes -1, which can never equal a product of 4 to 49,
            // so the check fails.
            userAnswer = -1;
        }

        return first * second == userAnswer;
    }
    // endregion Parental Gate


    private void sendEmail(final AndroidLauncher launcher) {
        Settings.getInstance().pauseReason = PauseReason.OUTSIDE_APP;
        final String strSubject = "[xo_classic_in_app]";
        // The subject is URI-encoded so its brackets are kept intact inside the mailto query
        // string.
        final String strUri = "mailto:support@mail.example?subject=" + Uri.encode(strSubject);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(strUri));

        // If no app can handle the mailto intent, nothing is opened and no error is shown.
        if (intent.resolveActivity(launcher.getPackageManager()) != null) {
            try {
                launcher.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                AppLog.logException(ex);
            }
        }
    }

    /**
     * Exceptions from startActivity are not caught here; openMoreGames catches them around each
     * call.
     */
    private void openUrl(final AndroidLauncher launcher, String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(uri));
        launcher.startActivity(browserIntent);
    }

    private void collectLoginStates(final AndroidLauncher launcher,
                                    final CallbackResult<Map<MultiplayerDialog.AccessStep, Boolean>> callbackResult) {
        // Network and account sign-in states are read at once; the games-service entry is added
        // later in reportGamesResult.
        final Map<MultiplayerDialog.AccessStep, Boolean> result = new HashMap<>();
        result.put(MultiplayerDialog.AccessStep.Network, launcher.isOnline());
        result.put(MultiplayerDialog.AccessStep.GoogleAccountAuth, launcher.isSignedIn());
        // The arguments false and true are passed positionally; case 52 passes arg1's flag in the
        // first position, so false here means no error dialog on failure.
        launcher.ensureGameServices(false, true,
                (gamesResult) -> reportGamesResult(result, callbackResult, gamesResult));
    }

    private void initLauncher() {
        final AndroidLauncher launcher = launcherRef.get();
    }

    /**
     * Every path ends with exactly one onRateDialogResult call: false when the factory or request
     * throws, false when the request task fails, otherwise the outcome of the review flow.
     */
    private void openInAppRate(final AndroidLauncher launcher) {
        AppLog.logInfo("xo", "start openInAppRateDialog");
        final ReviewManager manager;
        final Task<ReviewInfo> task;
        try {
             manager = ReviewManagerFactory.create(launcher);
             task = manager.requestReviewFlow();
        } catch (Exception e) {
            AppLog.logError("IN APP RATE: openInAppRateDialog: ReviewManagerFactory or Task<ReviewInfo>: ", e);
            ServiceManager.getInstance().onRateDialogResult(false);
            return;
        }
        task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task != null && task.isSuccessful()) {
                    // The pause reason is set only once a review flow is about to launch and is
                    // cleared to null when it completes; no other method here clears it.
                    Settings.getInstance().pauseReason = PauseReason.ONLINE_SERVICE;
                    final ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(launcher, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The shown event is logged when the flow completes, whether it
                            // succeeded or not.
                            Analytics.Companion.getInstance().logEvent(AnalyticsEvent.RATE_IN_APP_GOOGLE_DIALOG_SHOWN);
                            Settings.getInstance().pauseReason = null;
                            ServiceManager.getInstance().onRateDialogResult((task != null) ? task.isSuccessful() : false);
                        }
                    });
                } else {
                    AppLog.logError("IN APP RATE: openInAppRateDialog", task.getException());
                    ServiceManager.getInstance().onRateDialogResult(false);
                }
            }
        });
    }

     private void openStoreListing(final AndroidLauncher launcher, String packageName) {
        final Settings settings = Settings.getInstance();
        // Set before the attempt, so it stays set even if both intents fail.
        settings.pauseReason = PauseReason.OUTSIDE_APP;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market: scheme opens an installed store app; if none can handle it,
            // startActivity throws and the https page is tried in a browser.
            intent.setData(Uri.parse("market://details?id=" + packageName));
            launcher.startActivity(intent);
        } catch (Exception ex) {
            AppLog.logException(ex);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                // A failure of the browser fallback is dropped without logging.
                launcher.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void openMoreGames(final AndroidLauncher launcher) {
        final Settings settings = Settings.getInstance();
        settings.pauseReason = PauseReason.OUTSIDE_APP;
        {
            Analytics.Companion.getInstance().logEvent(AnalyticsEvent.MORE_GAMES);
        }
        // The config flag picks the in-store page first, with the browser page as its fallback;
        // without the flag only the browser page is tried and failures are dropped.
        if (ServiceManager.getInstance().getLinks().getConfig().isUseMoreGamesInnerMarket()) {
            try {
                final String uriInnerMarket = ServiceManager.getInstance().getLinks().getConfig().getUriMoreGamesInnerMarket();
                openUrl(launcher, uriInnerMarket);
            } catch (Exception ex) {
                try {
                    final String uriBrowser = ServiceManager.getInstance().getLinks().getConfig().getUriMoreGamesBrowser();
                    openUrl(launcher, uriBrowser);
                } catch (Exception e) {
                }
            }

        } else {
            try {
                final String uriBrowser = ServiceManager.getInstance().getLinks().getConfig().getUriMoreGamesBrowser();
                openUrl(launcher, uriBrowser);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onTopScoresLoaded(String leaderboardId, List<LeaderboardScore> loadedScore) {
        // Logs the callback and the list size; loadedScore must not be null here, since size() is
        // read before the callback check.
        AppLog.logInfo("xo", "callbackResTopPlayers = " + this.topPlayersCallback + ",  usersScores.size = " + loadedScore.size());
        if (topPlayersCallback != null) {
            topPlayersCallback.onResult(loadedScore);
        }
    }

    @Override
    public void onPlayerScoreLoaded(String leaderboardId, LeaderboardScore loadedScore) {
        AppLog.logInfo("xo", "callbackResLeaderPos = " + this.leaderPosCallback + ",  userScore = " + loadedScore);
        if (leaderPosCallback != null) {
            // The rank is sent back as text, for example rank 12 becomes "12".
            String strScore = "" + loadedScore.getRank();
            leaderPosCallback.onResult(strScore);
        }
    }

    @Override
    public void onResult(Map<String, Boolean> awardsState) {
        AppLog.logInfo("xo", "awardsState = " + awardsState);
        // AchievementManager is updated first, even when no caller is waiting on awardsCallback.
        AchievementManager.getInstance().onLoadCurrentServerRank(awardsState);
        if (awardsCallback != null) {
            awardsCallback.onResult(awardsState);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(final Message msg) {
        final AndroidLauncher launcher;
        launcher = launcherRef.get();
        if(launcher == null){
            // Messages that arrive after the launcher has been collected are dropped, and any
            // callback in obj is never called.
            return;
        }
        AppLog.logInfo("xo", "msg.what = " + msg.what);
        switch (msg.what) {
            case 1: // load ad
                // arg1 carries an AdType value; interstitial and rewarded ads are preloaded, and
                // banner or unknown values are ignored.
                if (msg.arg1 == AdType.BANNER.getValue()) {
                    // banners are not loaded here
                } else if (msg.arg1 == AdType.INTERSTITIAL.getValue()) {
                    adManager.loadInterstitial();
                } else if (msg.arg1 == AdType.REWARDED.getValue()) {
                    adManager.loadRewarded();
                }
                break;
            // Only interstitials are shown through this case; rewarded ads use case 5, which needs
            // a callback.
            case 2: // show ad
                if (msg.arg1 == AdType.BANNER.getValue()) {
                    // banners are not shown here
                } else if (msg.arg1 == AdType.INTERSTITIAL.getValue()) {
                    adManager.showInterstitial();
                }
                break;
            case 3:
                adManager.startContent(null);
                break;
            case 4:
                adManager.stopContent();
                break;

            case 5: // show rewarded ad
                // obj is handed to the ad manager as the callback for the rewarded result.
                final CallbackResult callbackResultRewarded = (CallbackResult) msg.obj;
                adManager.showRewarded(callbackResultRewarded);
                break;

            case 40: // share content
                Settings.getInstance().pauseReason = PauseReason.SHARE;
                String strMsg = (String) msg.obj;
                AppLog.logInfo("xo", "SHARE CONTENT: strRcvd from core = " + strMsg);
                // For right-to-left languages the text from the core is replaced with a fixed
                // string resource; otherwise a null text becomes the default share line.
                if (LanguageManager.isBidiLanguage()) {
                    strMsg = launcher.getString(R.string.share_link);
                    AppLog.logInfo("xo", "SHARE CONTENT RTL: strMsg = " + strMsg);
                } else if (strMsg == null) {
                    strMsg = LanguageManager.getText("share_to_friend_content");
                } else {
                    strMsg += "\n\n" + LanguageManager.getText("share_to_friend_content");
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TITLE, LanguageManager.getText("share_to_friend_title"));
                share.putExtra(Intent.EXTRA_TEXT, strMsg);
                share.setType("text/plain");
                launcher.startActivity(share);
                break;

            case 61: // show leaderboard once signed in
                // The Looper recycles msg once handleMessage returns, so a copy is kept for the
                // later callback that reads the leaderboard id from obj.
                final Message leaderboardMsg = Message.obtain(msg);
                // The listener shows the leaderboard only after a successful sign-in, then clears
                // itself.
                launcher.authListener = isSuccessful -> showLeaderboardAfterSignIn(leaderboardMsg, launcher, isSuccessful);
                // A SUCCEED result from the games-service check triggers completeSignIn; any other
                // result does nothing further here.
                launcher.ensureGameServices(true, true, result -> onPlayGamesResult(launcher, result));
                break;
            case 70: // show achievements once signed in
                // Same sequence as case 61, except that no message data is needed to show
                // achievements.
                launcher.authListener = isSuccessful -> showAchievementsAfterSignIn(launcher, isSuccessful);
                launcher.ensureGameServices(true, true, result -> onAchievementsGamesResult(launcher, result));
                break;

            case 89: // load top scores
                // arg1 and arg2 give the rank range passed to the load; the list arrives later in
                // onTopScoresLoaded.
                final int startRank = msg.arg1;
                final int endRank = msg.arg2;
                topPlayersCallback = (CallbackResult) msg.obj;
                GameServices.getInstance().leaderboards.setListener(this);
                GameServices.getInstance().leaderboards.loadTopScores(LeaderboardManager.getInstance().getGlobalLeaderboardId(), startRank, endRank);
                break;

            case 85: // load player score
                leaderPosCallback = (CallbackResult) msg.obj;
                GameServices.getInstance().leaderboards.setListener(this);
                // The reply comes through onPlayerScoreLoaded as a rank string.
                GameServices.getInstance().leaderboards.loadPlayerScore(LeaderboardManager.getInstance().getGlobalLeaderboardId(), 2);
                break;

            case 86: // load achievements
                awardsCallback = (CallbackResult) msg.obj;
                // The reply is expected through onResult, which also updates AchievementManager.
                GameServices.getInstance().achievements.loadAchievements();
                break;

            case 83:
                final CallbackResult callbackLoadSave = (CallbackResult) msg.obj;
                // Load and save requests run synchronously on this handler's thread; cases 90 and
                // 91 do the same for unlocked sets.
                callbackLoadSave.onResult(AppPreferences.getInstance().loadStats());
                break;
            case 84:
                AppPreferences.getInstance().saveStats((Map) msg.obj);
                break;
            case 90:
                final CallbackResult callbackLoadExtraSave = (CallbackResult) msg.obj;
                callbackLoadExtraSave.onResult(AppPreferences.getInstance().loadUnlockedSets());
                break;
            case 91:
                AppPreferences.getInstance().saveUnlockedSets((Map) msg.obj);
                break;

            case 97: // add network observer
                // Network observers are added or removed only on API level 24 and above, and only
                // when the launcher has an observer manager; otherwise the message is ignored.
                if (Build.VERSION.SDK_INT >= 24) {
                    final NetObserverManager nm = launcher.networkObserver;
                    if (nm != null) {
                        final NetConnectionObserverInfo netConnObsInfoAdd = (NetConnectionObserverInfo) msg.obj;
                        nm.addObserver(netConnObsInfoAdd);
                    }
                }
                break;
            case 98: // remove network observer
                if (Build.VERSION.SDK_INT >= 24) {
                    final NetObserverManager nm = launcher.networkObserver;
                    if (nm != null) {
                        final NetConnectionObserverInfo netConnObsInfoRemove = (NetConnectionObserverInfo) msg.obj;
                        nm.removeObserver(netConnObsInfoRemove);
                    }
                }
                break;

            case 82:
                final String profileName = (String) msg.obj;
                launcher.saveProfileName(profileName);
                break;

            case 80:
                final CallbackResult<Boolean> callbackOnline = (CallbackResult<Boolean>) msg.obj;
                // Answers at once with the launcher's current online state.
                callbackOnline.onResult(launcher.isOnline());
                break;

            case 96:
                final CallbackResult<Map<MultiplayerDialog.AccessStep, Boolean>> callbackResult =
                        (CallbackResult<Map<MultiplayerDialog.AccessStep, Boolean>>) msg.obj;
                // The callback is called later, once the games-service check finishes.
                collectLoginStates(launcher, callbackResult);
                break;

            case 52:
                // arg1 equal to 1 shows an error dialog when the check fails.
                final boolean showError = msg.arg1 == 1;
                final CallbackResult<GamesResult> callbackResultGames = (CallbackResult<GamesResult>) msg.obj;
                // obj is passed straight through, so the caller gets the raw GamesResult.
                launcher.ensureGameServices(showError, /*forceApply=*/true, callbackResultGames);
                break;

            case 51:
                GameServices.getInstance().signOut();
                break;

            case 100:
                GameServices.getInstance().toggleSignInMethod();
                break;

            case 50: // sign-in request
                // Unlike cases 61 and 70, this listener comes from the caller and is not cleared
                // here after sign-in.
                launcher.authListener = (AuthCallback) msg.obj;
                launcher.completeSignIn();
                break;

            case 95:
                // Telegram uses the strong-moderation flag, while email in case 94 uses the plain
                // parental-control flag; in both cases the gate is skipped once a correct answer
                // has been recorded.
                if (ServiceManager.getInstance().getConfigStore().getConfig().isParentalControlStrongModeration() && !Settings.getInstance().isParentalGateShown()) {
                    showParentalGate(launcher, isVerified -> onTelegramVerified(launcher, isVerified));
                } else {
                    openTelegram(launcher);
                }
                break;
            case 94:
                if (ServiceManager.getInstance().getConfigStore().getConfig().isParentalControl() && !Settings.getInstance().isParentalGateShown()) {
                    showParentalGate(launcher, isVerified -> onEmailVerified(launcher, isVerified));
                } else {
                    sendEmail(launcher);
                }
                break;
            case 88:
                openMoreGames(launcher);
                break;
            case 87:
                // Cases 87 and 92 differ only in the fixed package id of the listing they open.
                openStoreListing(launcher, "com.veldenix.tictactoe");
                break;
            case 92:
                openStoreListing(launcher, "spiraltime.studio.tictactoe");
                break;
            case 93:
                openInAppRate(launcher);
                break;
            case 99:
                // Shows the gate for the caller's own purpose, with obj as the callback; a correct
                // answer still marks the gate as shown.
                showParentalGate(launcher, (CallbackResult<Boolean>) msg.obj);
                break;

            case 101:
                // A new ConsentUMP is created for each request, with obj as its result callback.
                new ConsentUMP().showConsentUMP(launcher, (CallbackResult) msg.obj);
                break;
            case 102:
                new ConsentUMP().showConsentUpdateOptionsUMP(launcher, (CallbackResult) msg.obj);
                break;

            case 81:
                Log2.INSTANCE.log("xo", "ServiceApiHandler ENABLE_ANALYTICS");
                Analytics.Companion.getInstance().enable();
                break;

            case 41:
                // obj is cast to an AnalyticsEvent in the log line too, so a wrong type fails
                // there first.
                Log2.INSTANCE.log("xo", "ServiceApiHandler MSG_ANALYTICS_EVENT = " + (AnalyticsEvent) msg.obj);
                Analytics.Companion.getInstance().logEvent((AnalyticsEvent) msg.obj);
                break;

            case 42:
                Log2.INSTANCE.log("xo", "ServiceApiHandler MSG_ANALYTICS_EVENTS");
                // Cases 42 and 44 pass obj on as a raw List without checking its element type.
                Analytics.Companion.getInstance().logEvents((List) msg.obj);
                break;

            case 43:
                Log2.INSTANCE.log("xo", "ServiceApiHandler MSG_ANALYTICS_PROPERTY = " + (SettingKey) msg.obj);
                Analytics.Companion.getInstance().setProperty((SettingKey) msg.obj);
                break;

            case 44:
                Log2.INSTANCE.log("xo", "ServiceApiHandler MSG_ANALYTICS_PROPERTIES");
                Analytics.Companion.getInstance().setProperties((List) msg.obj);
                break;

            case 45:
                // obj must be a Throwable; it is passed to the crash reporter unchanged.
                CrashReporter.Manager.getInstance().report((Throwable) msg.obj);
                break;

            case 54:
                PurchaseManager.INSTANCE.startConnection();
                break;
            case 55:
                PurchaseManager.INSTANCE.notifyProductDetails();
                break;
            case 53:
                // The purchase screen takes the user out of the game, so the pause reason is set
                // before the purchase starts.
                Settings.getInstance().pauseReason = PauseReason.OUTSIDE_APP;
                PurchaseManager.INSTANCE.purchaseItem((Product) msg.obj);
                break;

        }
    }

    private static void reportGamesResult(final Map<MultiplayerDialog.AccessStep, Boolean> result,
                                          final CallbackResult<Map<MultiplayerDialog.AccessStep, Boolean>> callbackResult,
                                          final GamesResult gamesResult) {
        // NETWORK_ERROR and NO_NETWORK are the only results that leave the key out; any other
        // result is recorded as false.
        if (gamesResult == GamesResult.SUCCEED) {
            result.put(MultiplayerDialog.AccessStep.GooglePlayGames, true);
        } else if (gamesResult != GamesResult.NETWORK_ERROR && gamesResult != GamesResult.NO_NETWORK) {
            result.put(MultiplayerDialog.AccessStep.GooglePlayGames, false);
        }
        // network errors leave the Google Play Games state unset
        callbackResult.onResult(result);
    }

    private static void showLeaderboardAfterSignIn(Message msg, AndroidLauncher launcher, boolean isSuccessful) {
        if (isSuccessful) {
            Settings.getInstance().pauseReason = PauseReason.OUTSIDE_APP;
            final String lbIdShowLeaderboardL = (String) msg.obj;
            GameServices.getInstance().leaderboards.showLeaderboard(lbIdShowLeaderboardL);
        }
        // The listener is cleared after failure as well as success, so a later sign-in cannot
        // reopen the leaderboard.
        launcher.authListener = null;
    }

    private static void onPlayGamesResult(AndroidLauncher launcher, GamesResult result) {
        if (result == GamesResult.SUCCEED) {
            // Only success leads on to completeSignIn; on failure the stored listener stays in
            // place until another case replaces it.
            launcher.completeSignIn();
        }
    }

    private static void showAchievementsAfterSignIn(AndroidLauncher launcher, boolean isSuccessful) {
        if (isSuccessful) {
            Settings.getInstance().pauseReason = PauseReason.OUTSIDE_APP;
            GameServices.getInstance().achievements.showAchievements();
        }
        launcher.authListener = null;
    }

    private static void onAchievementsGamesResult(AndroidLauncher launcher, GamesResult result) {
        AppLog.logInfo("xo", "res = " + result);
        if (result == GamesResult.SUCCEED) {
            launcher.completeSignIn();
        }
    }

    /**
     * isVerified is unboxed here, so the gate callback must pass a non-null Boolean; this also
     * holds for onTelegramVerified.
     */
    private void onEmailVerified(AndroidLauncher launcher, Boolean isVerified) {
        AppLog.logInfo("xo", "MSG_SEND_EMAIL isVerified = " + isVerified);
        if (isVerified) {
            sendEmail(launcher);
        }
    }

    private void onTelegramVerified(AndroidLauncher launcher, Boolean isVerified) {
        AppLog.logInfo("xo", "MSG_OPEN_TELEGRAM isVerified = " + isVerified);
        if (isVerified) {
            openTelegram(launcher);
        }
    }
}
