/*
 * Runs the libGDX game inside an Android activity and wires ads, game-services sign-in, network
 * observation, purchases and crash handling around it. onCreate builds a RelativeLayout root
 * holding the game view and creates the ad, listener and lifecycle helpers that GameEngine
 * receives. Only when the game view exists does it go on to measure the screen and start crash
 * reporting, game services and the network observer. Sign-in outcomes arrive through the
 * GameServices listener callbacks, which answer the pending authListener and clear it. Uncaught
 * errors other than CancellationException lead to ErrorActivity and the end of the process.
 */
package com.veldenix.tictactoe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.config.GameServices;
import app.locale.AdType;
import app.locale.AppLog;
import app.locale.AppPreferences;
import app.locale.AppPreferences2;
import app.locale.LanguageManager;
import app.locale.Settings;
import app.locale.StateMappers;
import locale.XmlMapLoader;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.netstate.AdBridge;
import netstate.CrashReporter;
import netstate.LifecycleManager;
import app.netstate.NetObserverManager;
import app.netstate.ServiceApiHandler;
import netstate.ServiceApiListener;
import app.progress.AchievementManager;
import app.progress.LeaderboardManager;
import app.theme.BoardLayout;

import com.veldenix.lib.ads.AdManager;
import com.veldenix.shared.sam.CallbackResult;
import com.veldenix.tictactoe.utils.Binder;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.ump.ConsentInformation;

import app.consent2.UserProfile;

import profile.ProfileProvider;

import gamesapi.GamesResult;

import analytics.Analytics;

import engine.GameEngine;

import com.badlogic.gdx.backends.android.AndroidApplication;

import purchase.PurchaseManager;

import auth.AuthCallback;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

public class AndroidLauncher
        extends AndroidApplication
        implements GameServices.GameServicesListener, ProfileProvider {

    private AdBridge uiBridge;
    private GameEngine game;
    /**
     * Raw Set that onCreate fills with the single INTERSTITIAL ad type.
     */
    private Set adTypes;
    private RelativeLayout rootLayout;
    private View contentView;
    public AdManager adManager;
    /**
     * Pending sign-in callback. onSignedIn, onSignInCancelled, a repeated onSignInFailed and an
     * already-signed-in completeSignIn each answer it if set and then null it, so one request gets
     * one answer.
     */
    public AuthCallback authListener;
    private ServiceApiListener listener;
    private ServiceApiHandler adListener;
    private LifecycleManager lifecycleManager;
    public ConsentInformation consentInformation;
    /**
     * Created only on API 24 (N) and above, by startNetworkObserver. isOnline, onResume and onStop
     * use it only on that range.
     */
    public NetObserverManager networkObserver;
    public Analytics analytics;

    /**
     * Static path used by the uncaught-exception handler. showErrorActivity ends the process, so
     * this does not return normally.
     */
    static void reportCrash(final AndroidLauncher launcher, Throwable t) {
        launcher.showErrorActivity(t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before any content view, as requestWindowFeature requires. Failures
        // are ignored so the launch goes on with the default window.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } catch (Exception ignored) { }
        // Installed before the rest of setup so that throwables escaping later code on any thread
        // reach the crash path.
        installCrashHandler();
        AppPreferences2.getInstance().attach(this);

        // Create a RelativeLayout as the root layout
        rootLayout = new RelativeLayout(this);

        // Set layout parameters for the libGDX view
        RelativeLayout.LayoutParams gdxLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Centres the game view, which fills the root at full width and height.
        gdxLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Initialize the AdManager on the root layout
        adManager = new AdManager(this, rootLayout);

        // adListener wraps adManager, listener wraps adListener, and uiBridge also wraps
        // adManager, so the game reaches ads through these objects.
        adTypes = new HashSet(1);
        adTypes.add(AdType.INTERSTITIAL);
        adListener = new ServiceApiHandler(this, adManager);
        listener = new ServiceApiListener(adListener);
        lifecycleManager = new LifecycleManager();
        uiBridge = new AdBridge(adManager);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The wakelock keeps the screen from dimming while the game runs; accelerometer and
        // compass input are turned off.
        config.useWakelock = true;
        config.useAccelerometer = false;
        config.useCompass = false;

        Settings.getInstance().launchCount = 1476;
        // The install version is recorded as "old" below API 24 and "new" otherwise.
        Settings.getInstance().setInstallVersion(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? "old" : "new");
        String compressedDataPath = "";
        // The path returned by artsCreator feeds GameEngine. On any exception showErrorActivity
        // shows the error screen and ends the process.
        try {
            compressedDataPath = new Binder(this).artsCreator();
        } catch (Exception e) {
            showErrorActivity(e);
        }
        // GameEngine gets the same listener, lifecycleManager and uiBridge instances created
        // above, so it shares them with this activity.
        game = new GameEngine("current", compressedDataPath, listener,
                lifecycleManager, uiBridge);
        contentView = initializeForView(game, config);
        // Setup that needs a game view runs only when libGDX returned one; otherwise just the
        // empty root layout becomes the content.
        if (contentView != null) {

            // Sets board dimensions from the display's real size, because getRealMetrics is used
            // rather than the app-area metrics.
            applyScreenMetrics();

            // Add libGDX content view as the first child (index 0)
            rootLayout.addView(contentView, gdxLayoutParams);
            CrashReporter.Manager.init(this);
            initGameServices();
            startNetworkObserver();
            Settings.getInstance().setRecommendShown(true);
        }

        // Set the root layout as the content view
        setContentView(rootLayout);
    }

    /**
     * Passes real pixel width and height, density and per-axis dpi to BoardLayout, whose
     * isLargeDiagonal check isTablet relies on.
     */
    private void applyScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        BoardLayout.getInstance().initScreenDims(
                metrics.widthPixels,
                metrics.heightPixels,
                metrics.density,
                metrics.xdpi,
                metrics.ydpi);
    }

    /**
     * Replaces the process-wide default handler. Each uncaught throwable is reported to
     * CrashReporter and logged; then, unless it is a CancellationException, the error screen is
     * shown and the process ends.
     */
    private void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                CrashReporter.Manager.getInstance().report(throwable);
                AppLog.logInfo("xo", "Launcher uncaughtException: at thread=" + Thread.currentThread());
                AppLog.logException(throwable);
                // A CancellationException is only logged with its cause, and the process is not
                // killed for it.
                if (throwable instanceof CancellationException) {
                    AppLog.logInfo("xo", "Launcher uncaughtException CancellationException RETURN");
                    AppLog.logInfo("xo", "Cause: " + throwable.getCause());
                    return;
                }
                reportCrash(AndroidLauncher.this, throwable);
            }
        });
    }

    /**
     * Starts GameServices with Play Games sign-in, achievements and leaderboards, then loads id
     * maps from three XML resources and hands them on. AppPreferences is opened after that, and
     * PurchaseManager is set up last with the billing API.
     */
    private void initGameServices() {
        GameServices.getInstance().init(
                this,
                GameServices.SignInMethod.PLAY_GAMES_ACC,
                EnumSet.of(
                        GameServices.Feature.ACHIEVEMENTS,
                        GameServices.Feature.LEADERBOARD));

        // The leaderboard map goes whole to LeaderboardManager and, as an array of its values, to
        // GameServices.
        LinkedHashMap<String, String> ids = (LinkedHashMap) XmlMapLoader.load(getApplicationContext(),
                R.xml.leaderboards);

        LeaderboardManager.getInstance().setLeaderboardIds(ids);

        Collection values = ids.values();
        String[] server_list = new String[values.size()];
        // toArray fills the presized array when it fits, so server_list keeps the LinkedHashMap's
        // value order.
        server_list = (String[]) values.toArray(server_list);
        GameServices.getInstance().leaderboards.setLeaderboardIds(server_list);

        // Plain achievement ids are kept in their own variable because they are merged into the
        // incremental map further down.
        LinkedHashMap<String, String> achievementIds = (LinkedHashMap) XmlMapLoader.load(getApplicationContext(),
                R.xml.achievements);

        values = achievementIds.values();
        server_list = new String[values.size()];
        server_list = (String[]) values.toArray(server_list);
        GameServices.getInstance().achievements.setUnlockedIds(server_list);

        ids = (LinkedHashMap) XmlMapLoader.load(getApplicationContext(),
                R.xml.inc_achievements);

        values = ids.values();
        server_list = new String[values.size()];
        server_list = (String[]) values.toArray(server_list);
        GameServices.getInstance().achievements.setIncrementalIds(server_list);
        // ids now holds the incremental map; putAll appends the plain achievements, and a plain
        // entry replaces an incremental one that has the same key. The arrays given to
        // GameServices were taken before the merge, so they stay separate.
        ids.putAll(achievementIds);
        AchievementManager.getInstance().setAchievementIds(ids);

        // init comes before openDatabase, and onDestroy closes the database.
        AppPreferences.getInstance().init(getApplicationContext());
        AppPreferences.getInstance().openDatabase(true);
        // Achievement events go to adListener, the same ServiceApiHandler that the game reaches
        // through listener.
        GameServices.getInstance().achievements.setListener(adListener);

        PurchaseManager.INSTANCE.initialize(this, ServiceManager.getInstance().getBillingApi());
    }

    /**
     * Static helper so that runOnUiThread can take it as a method reference.
     */
    private static void startSignIn() {
        GameServices.getInstance().startSignIn();
    }

    /**
     * Info dialog whose only OK button just dismisses it. ensureGameServices uses it to report the
     * connection error.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setNeutralButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * isTablet is evaluated once, then passed with the stored age and gender, the language code
     * and the country ISO.
     */
    @Override
    public UserProfile getProfile() {
        final boolean isTablet = isTablet();
        return new UserProfile(Settings.getInstance().getAge(),
                StateMappers.toGender(Settings.getInstance().gender),
                StateMappers.toUiLanguage(LanguageManager.getCodeOrDefault()),
                LanguageManager.INSTANCE.getCountryIso(),
                isTablet);
    }

    /**
     * A device whose phone type is NONE counts as a tablet. Any other device needs both a
     * LARGE-or-bigger screen layout and BoardLayout's large-diagonal check. Any exception,
     * including the one requireNonNull throws for a null TelephonyManager, yields false. For
     * example, a phone with a LARGE layout but no large diagonal returns false.
     */
    public boolean isTablet() {
        try {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);

            if (Objects.requireNonNull(tm).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return true;
            }

            // The >= test accepts both the LARGE and XLARGE size classes, since XLARGE has the
            // higher value.
            boolean xlargeScreen = (getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            return xlargeScreen && BoardLayout.getInstance().isLargeDiagonal();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Answers through callback exactly once, before returning. The result is NO_NETWORK, with an
     * optional dialog, when a network check is asked for and fails; otherwise it is the Play
     * services check result.
     */
    public void ensureGameServices(boolean isShowError,
                                   boolean isCheckNetwork,
                                   CallbackResult<GamesResult> callback) {
        AppLog.logVerbose("start isGooglePlayServicesAvailable isShowError = " + isShowError);
        if (isCheckNetwork && !isOnline()) {
            if (isShowError) {
                showMessageDialog(getString(R.string.error_connection));
            }
            callback.onResult(GamesResult.NO_NETWORK);
            return;
        }
        GamesResult result = GameServices.getInstance().checkPlayServices(isShowError);

        boolean issueWithPlayServices = result == GamesResult.SERVICE_MISSING
                || result == GamesResult.SERVICE_VERSION_UPDATE_REQUIRED
                || result == GamesResult.SERVICE_DISABLED;

        // A missing, outdated or disabled service sets pauseReason to ONLINE_SERVICE, which keeps
        // onStop from releasing lifecycleManager.
        if (issueWithPlayServices) {
            Settings.getInstance().pauseReason = Settings.PauseReason.ONLINE_SERVICE;
        }
        callback.onResult(result);
    }

    /**
     * Below API 24, or while the observer has not started, it asks ConnectivityManager directly;
     * otherwise it returns the observer's last known state.
     */
    public boolean isOnline() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return isNetworkConnected();
        }
        if (networkObserver.getStartedFlag().get()) {
            AppLog.logVerbose("isNetworkAvailable isObserving=true");
            return networkObserver.getNetworkEnabled();
        }

        AppLog.logVerbose("isNetworkAvailable isObserving=false");
        return isNetworkConnected();
    }

    public boolean isSignedIn() {
        return GameServices.getInstance().isSignedIn();
    }

    /**
     * When not signed in, it sets pauseReason so that onStop skips the release, starts sign-in on
     * the UI thread and leaves authListener waiting for a later callback. When already signed in,
     * it stores the name and user id before answering, so they are in Settings when the listener
     * runs.
     */
    public void completeSignIn() {
        if (!GameServices.getInstance().isSignedIn()) {
            AppLog.logVerbose("start signInInteractively in UI thread");
            Settings.getInstance().pauseReason = Settings.PauseReason.ONLINE_SERVICE;
            runOnUiThread(AndroidLauncher::startSignIn);
            return;
        }
        AppLog.logVerbose("start ALREADY SIGNED IN, authListener = " + authListener);

        if (authListener != null) {
            Settings.getInstance().setUserName(GameServices.getInstance().getDisplayName());
            Settings.getInstance().setLocalDeviceId(GameServices.getInstance().getUserId());
            authListener.onAuthResult(true);
        }
        authListener = null;
    }

    public void saveProfileName(String profileName) {
        GameServices.getInstance().saveProfileName(profileName);
    }

    /**
     * Turns off auto sign-in. A first failure retries through startSignIn and keeps authListener
     * waiting; a later failure answers false and clears it.
     */
    @Override
    public void onSignInFailed(boolean firstAttempt) {
        AppLog.logDebug("AndroidLauncher onSignInFailed authListener = " + authListener);
        AppPreferences2.getInstance().autoSignIn = false;
        if (firstAttempt) {
            GameServices.getInstance().startSignIn();
        } else {
            if (authListener != null) {
                authListener.onAuthResult(false);
            }
            authListener = null;
        }
    }

    @Override
    public void onError(Exception ex, String msg) {
        AppLog.logException(ex);
    }

    /**
     * Each activity result goes on to GameServices after the framework has handled it.
     */
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        GameServices.getInstance().onActivityResult(request, response, data);
    }

    /**
     * Releases game services, the preferences database, the lifecycle manager, purchases and ads.
     * It then calls System.exit after super.onDestroy, so in-memory singletons do not carry over
     * to the next launch.
     */
    @Override
    protected void onDestroy() {
        AppLog.logDebug("AndroidLauncher onDestroy");
        GameServices.getInstance().release();
        AppPreferences.getInstance().close();
        lifecycleManager.release();
        PurchaseManager.INSTANCE.release();    // Clean up the PurchaseManager resources

        contentView = null;
        game = null;
        if (adManager != null) {
            adManager.destroy(); // Clean up the AdManager resources
        }

        super.onDestroy();
        System.exit(0);
    }

    @Override
    protected void onPause() {
        AppLog.logDebug("AndroidLauncher onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppLog.logDebug("AndroidLauncher onResume");
        // Gives input focus back to the game view.
        if (contentView != null) {
            contentView.requestFocus();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Restarts the observer that onStop stopped.
            networkObserver.start();
        }
        // super.onResume and queryPurchases share one try, so an exception from either is logged
        // instead of thrown.
        try {
            super.onResume();
            PurchaseManager.INSTANCE.queryPurchases();
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

    /**
     * Only when online: a signed-in but not ready GameServices is refreshed; otherwise, if
     * autoSignIn is set, a silent sign-in is tried. autoSignIn is set by onSignedIn and cleared by
     * onSignInFailed.
     */
    @Override
    protected void onStart() {
        AppLog.logDebug("AndroidLauncher onStart isSignInAuto = "
                + AppPreferences2.getInstance().autoSignIn);
        if (isOnline()) {
            if (GameServices.getInstance().isSignedIn()
                    && !GameServices.getInstance().isReady()) {
                AppLog.logVerbose("connect GameServices");
                GameServices.getInstance().refreshSignIn();
            } else if (AppPreferences2.getInstance().autoSignIn) {
                AppLog.logVerbose("SIGN IN SILENTLY");
                GameServices.getInstance().signInSilently();
            }
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLog.logDebug("AndroidLauncher onStop lastAction = "
                + Settings.getInstance().pauseReason);
        // Detaches the AppPreferences2 attachment made in onCreate.
        AppPreferences2.getInstance().detach(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkObserver.stop();
        }
        super.onStop();
        // lifecycleManager is released only when all four checks pass. Release is skipped while
        // pauseReason is AD_FULLSCREEN_SHOWING or ONLINE_SERVICE, and while the scene is
        // ONLINE_MULTIPLAYER or ONLINE_GAME.
        if (Settings.getInstance().pauseReason
                != Settings.PauseReason.AD_FULLSCREEN_SHOWING
                && Settings.getInstance().pauseReason
                != Settings.PauseReason.ONLINE_SERVICE
                && ScreenManager.getInstance().getSceneType()
                != ScreenManager.SceneId.ONLINE_MULTIPLAYER
                && ScreenManager.getInstance().getSceneType()
                != ScreenManager.SceneId.ONLINE_GAME) {
            lifecycleManager.release();
        }
    }

    @Override
    public void onSignedOut() {
        AppLog.logDebug("AndroidLauncher onSignOutCompleted");
    }

    @Override
    public void showDialog(Dialog dialog) {
        AppLog.logDebug("AndroidLauncher showErrorDialog");
        dialog.show();
    }

    /**
     * Turns auto sign-in back on for the next onStart. It stores the name and id before answering
     * authListener true, then clears it.
     */
    @Override
    public void onSignedIn() {
        AppLog.logDebug("AndroidLauncher onSignInSucceded authListener = " + authListener);
        AppPreferences2.getInstance().autoSignIn = true;
        if (authListener != null) {
            Settings.getInstance().setUserName(GameServices.getInstance().getDisplayName());
            Settings.getInstance().setLocalDeviceId(GameServices.getInstance().getUserId());
            authListener.onAuthResult(true);
        }
        authListener = null;
    }

    /**
     * Records the decline in Settings and answers false; autoSignIn is left as it was.
     */
    @Override
    public void onSignInCancelled() {
        AppLog.logDebug("AndroidLauncher onSignInCanceled");
        Settings.getInstance().setSignInDeclined(true);
        if (authListener != null) {
            authListener.onAuthResult(false);
        }
        authListener = null;
    }

    /**
     * True only when there is an active network and it reports connected; a null active network
     * means offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The observer is created only on API 24 and above; older releases fall back to
     * isNetworkConnected in isOnline.
     */
    private void startNetworkObserver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkObserver = new NetObserverManager(this);
            networkObserver.start();
        }
    }

    /**
     * Picks the message by matching text in the throwable. OpenGL ES 2.0 or GLES20 text selects
     * the OpenGL message; eglSwapBuffers text or an OutOfMemoryError cause selects the low-memory
     * message; anything else keeps the generic one. For example, a message containing
     * "android.opengl.GLES20" gives dialog_error_opengl.
     */
    private void showErrorActivity(Throwable t) {
        String title = getString(R.string.dialog_error_title);
        String message = getString(R.string.dialog_error_main);
        final String error1 = "Libgdx requires OpenGL ES 2.0";
        final String error2 = "android.opengl.GLES20";
        final String error3 = "eglSwapBuffers";
        // the message may be null, so it is read as text
        String errorText = String.valueOf(t.getMessage());
        if (errorText.contains(error1) || errorText.contains(error2)) {
            message = getString(R.string.dialog_error_opengl);
        } else if (errorText.contains(error3) || (t.getCause() instanceof OutOfMemoryError)) {
            message = getString(R.string.dialog_error_low_memory);
        }
        // The intent is sent before killProcess and System.exit end the current process.
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("EXCEPTION_TITLE", title);
        intent.putExtra("EXCEPTION_MSG", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
