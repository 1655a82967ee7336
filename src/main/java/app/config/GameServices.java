/*
 * Signs a player in through either a Google account or Play Games, turns that into a Firebase
 * credential, and keeps sign-in state, display names and the achievements and leaderboards helpers
 * in step with it. The shared instance must first receive init with an activity that implements
 * GameServicesListener, and the flows report success, failure, cancellation and sign-out through
 * that listener. Interactive and silent sign-in both branch on defaultSignInMethod and reach
 * signInWith, which connects the helpers. They end in firebaseSignIn, which records
 * signedInMethod, derives profileName and calls onSignedIn. Google sign-in results come back
 * through onActivityResult, so the host activity must forward its results there.
 */
package app.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.games.BooleanFlag;
import app.games.GamePlayer;
import app.games.Games;
import app.games.PlayerAuthClient;

import com.veldenix.shared.sam.CallbackResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;

import logging.Log2;
import playservices.ApiAvailability;
import gamesapi.GamesResult;

import java.util.EnumSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Kept as one eager singleton, so these fields are shared by callers of getInstance, including
 * Leaderboards, which reaches back through it for request codes, sign-in state and the error
 * listener.
 */
public class GameServices {

    // data
    private Context context;
    /**
     * Both are set by init and cleared by release; methods that start activities, build clients or
     * read string resources need them non-null.
     */
    private Activity activity;

    private final String tag = "gameServices";

    /**
     * Set by startSignIn and by the automatic sign-in check on the Play Games branch;
     * requestServerAuth calls it, so the Play Games branches of refreshSignIn and signInWith rely
     * on one of those having run first.
     */
    PlayerAuthClient gamesClient;
    private FirebaseAuth firebaseAuth;
    GoogleSignInClient googleSignInClient;

    /**
     * Replaced by the account returned from interactive or silent Google sign-in, and refreshed
     * from the last signed-in account by isSignedIn, refreshSignIn and a successful
     * Google-credential Firebase sign-in.
     */
    GoogleSignInAccount googleAccount;
    private GamePlayer currentPlayer;
    private String userId;
    private String playerDisplayName;
    /**
     * profileName is derived from the Firebase user after each successful Firebase sign-in or set
     * by saveProfileName; playerDisplayName comes from the loaded Play Games player;
     * getDisplayName chooses between them.
     */
    private String profileName;

    /**
     * Written by the Play Games authentication checks; isSignedIn does not read it.
     */
    private boolean signedIn;
    private boolean signingIn;
    /**
     * The provider that completed the last sign-in, or null when none has, after sign-out, after a
     * failed Firebase step, or after release; isSignedIn returns false whenever it is null.
     */
    private SignInMethod signedInMethod;

    /**
     * Each is a final int initialized with a constant, so it is a constant expression, which lets
     * onActivityResult use signInRequestCode as a switch case label.
     */
    public final int errorDialogRequestCode = 5001;
    public final int signInRequestCode = 9001;
    public final int achievementsRequestCode = 9003;
    public final int leaderboardRequestCode = 9004;

    // helpers
    private EnumSet<Feature> features;
    /**
     * Created by init only for the requested features, so either may be null; refreshFeatures,
     * resetHelpers and isReady depend on which ones exist.
     */
    public AchievementManager achievements;
    public Leaderboards leaderboards;
    public GameServicesListener listener;
    private Runnable pendingAction;
    /**
     * Chooses the branch taken by startSignIn, signInSilently, signInWith, refreshSignIn and
     * isSignedIn; init overwrites it, toggleSignInMethod flips it, and a successful interactive
     * Play Games sign-in forces it to PLAY_GAMES_ACC.
     */
    private SignInMethod defaultSignInMethod = SignInMethod.PLAY_GAMES_ACC;

    /**
     * A single worker thread; release shuts it down and init does not create a new one.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture scheduledSync;

    // singleton instance
    private static GameServices instance = new GameServices();
    /**
     * The instance exists from class initialization, but most methods must wait for init, because
     * they use the activity, context, listener and Firebase handle it sets.
     */
    public static GameServices getInstance() {
        return instance;
    }

    // listener for game-services communication
    public interface GameServicesListener {
        /**
         * Receives the availability error dialog built by checkPlayServices when showDialog is
         * true, instead of this class showing it.
         */
        void showDialog(Dialog dialog);
        void onError(Exception e, String stringRes);
        void onSignedIn();
        /**
         * silent is true for the silent, automatic and refresh flows and false for flows started
         * by startSignIn or an activity result.
         */
        void onSignInFailed(boolean silent);
        void onSignedOut();
        /**
         * Called only when the activity started with signInRequestCode returns RESULT_CANCELED.
         */
        void onSignInCancelled();
    }

    // listener for complex operations (shows when action is finished)
    public interface ResultCallback<T> {
        /**
         * Used by checkPlayGamesAutomaticSignIn to hand its Boolean outcome to
         * onAutomaticSignInResult.
         */
        void onResult(T obj);
    }

    public enum Feature {
        ACHIEVEMENTS,
        LEADERBOARD;

        @Override
        public String toString() {
            // Capitalizes only the first letter, so ACHIEVEMENTS prints as Achievements and
            // LEADERBOARD as Leaderboard.
            return name().charAt(0) + name().substring(1).toLowerCase();
        }
    }

    public enum SignInMethod {
        GOOGLE_ACC,
        PLAY_GAMES_ACC
    }

    /* LOCAL METHODS */

    // Checks if the play services core is available
    // Init method must be called before this call
    public GamesResult checkPlayServices(boolean showDialog) {
        ApiAvailability api = ApiAvailability.getInstance();
        int resCode = api.checkAvailability(context);

        // show dialog if not successful
        if (resCode != 0 && showDialog) {
            Dialog dialog = api.getErrorDialog(activity, resCode, errorDialogRequestCode);
            // The dialog's own result comes back with errorDialogRequestCode, which
            // onActivityResult ignores.
            listener.showDialog(dialog);
        }
        Log2.debug("isGooglePlayServicesAvailable resCode = " + resCode);

        // map the availability status code to a result
        switch (resCode) {
            // Only code 0 gives SUCCEED; several codes share one result, and any code not listed
            // falls through to UNKNOWN below.
            case 0:
                return GamesResult.SUCCEED;

            case 1:
                return GamesResult.SERVICE_MISSING;

            case 2:
            case 18:
                return GamesResult.SERVICE_VERSION_UPDATE_REQUIRED;

            case 3:
                return GamesResult.SERVICE_DISABLED;

            case 9:
                return GamesResult.SERVICE_INVALID;

            case 7:
            case 13:
            case 14:
            case 15:
                return GamesResult.NETWORK_ERROR;

        }

        return GamesResult.UNKNOWN;
    }

    // Initialize the object
    public void init(Activity activity, SignInMethod signInMethod, EnumSet<Feature> features) {

        // make sure activity implements listener
        if (!(activity instanceof GameServicesListener)) {
            // Fails fast because the sign-in flows report through this activity cast to the
            // listener below.
            throw new ClassCastException(activity.getLocalClassName() +
                    " must implement GameServicesListener!");
        }

        this.activity = activity;
        // The application context serves availability checks, account lookups and string
        // resources; the activity itself is needed to start activities and to scope some task
        // listeners to its lifecycle.
        this.context = activity.getApplicationContext();
        listener = (GameServicesListener) activity;

        defaultSignInMethod = signInMethod;

        try {
            // Requests an ID token for the web client id resource, which signInGoogle later turns
            // into a Firebase credential; if building the client throws NullPointerException,
            // googleSignInClient stays null, so the Google branches report failure and signOut
            // returns early.
            googleSignInClient = GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestIdToken(activity.getString(ResIds.webClientIdRes))
                            .build());
        } catch (NullPointerException w) {
            Log2.logException(w);
        }
        this.features = features;

        // get instance of firebase
        firebaseAuth = FirebaseAuth.getInstance();

        // init helpers if needed
        if (this.features != null) {
            // A null feature set creates neither helper, and refreshFeatures then does nothing.
            if (this.features.contains(Feature.LEADERBOARD))
                leaderboards = new Leaderboards(activity);
            if (this.features.contains(Feature.ACHIEVEMENTS))
                achievements = new AchievementManager(activity);
        }
    }

    // checks if the achievements and leaderboards helpers are connected
    public boolean isReady() {
        // Both helpers must exist and be connected, so with only one feature enabled this returns
        // false.
        boolean ready = achievements != null && achievements.isConnected();
        ready = ready && (leaderboards != null && leaderboards.isConnected());
        return ready;
    }

    // checks if signed-in to google-play
    public boolean isSignedIn() {
        boolean resp = false;

        Log2.debug("currSignedInMethodSucceed=" + signedInMethod);
        // No completed sign-in since start, sign-out or release means the provider checks below
        // are skipped.
        if (signedInMethod == null) return false;

        // Branches on the configured method, not on the one that succeeded: GOOGLE_ACC needs a
        // non-expired last Google account and a current Firebase user, and also refreshes
        // googleAccount; PLAY_GAMES_ACC needs the last successful method to be Play Games.
        switch (defaultSignInMethod) {
            case GOOGLE_ACC:
                // check if the google account is not expired
                googleAccount = GoogleSignIn.getLastSignedInAccount(context);
                resp = googleAccount != null && !googleAccount.isExpired();

                resp = (resp && firebaseAuth.getCurrentUser() != null);

                break;
            case PLAY_GAMES_ACC:
                resp = (signedInMethod == SignInMethod.PLAY_GAMES_ACC);
                break;

        }

        return resp;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the user cancelled the started activity
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == signInRequestCode) {
                listener.onSignInCancelled();
            }
            return;
        }
        switch (requestCode) {
            case signInRequestCode:
                Task<GoogleSignInAccount> task = GoogleSignIn
                        .getSignedInAccountFromIntent(data);
                Log2.debug("task = " + task);
                // A successful result continues non-silently into the Firebase step; a missing or
                // failed task resets the helpers and reports a non-silent failure.
                if (task != null && task.isSuccessful()) {
                    Log2.debug("isSuccessful = true");
                    googleAccount = task.getResult();
                    signInWith(googleAccount, false);
                } else {
                    signOutLocal();
                    listener.onSignInFailed(false);
                }
                break;
            default:
                break;
        }
    }

    public void runPendingAction() {
        // Does nothing when no action is set; firebaseSignIn calls this after onSignedIn.
        if (pendingAction != null) pendingAction.run();
    }

    // start sign-in process
    // the success or failure will be notified using the listener
    public void startSignIn() {

        Log2.debug("defSignInMethod: " + defaultSignInMethod);

        // GOOGLE_ACC hands off to the sign-in activity and resumes in onActivityResult;
        // PLAY_GAMES_ACC stores a new games client, which requestServerAuth needs later, and
        // resumes in onSignInResult.
        switch (defaultSignInMethod) {
            case GOOGLE_ACC:
                if (googleSignInClient == null) {
                    listener.onSignInFailed(false);
                    return;
                }

                Intent intent = googleSignInClient.getSignInIntent();
                activity.startActivityForResult(intent, signInRequestCode);
                break;

            case PLAY_GAMES_ACC:
                gamesClient = Games.getSignInClient(activity);
                gamesClient.signIn().addOnCompleteListener(task -> onSignInResult(task));
                break;
        }
    }


    public void signInSilently() {
        Log2.debug("googleSignInClient=" + googleSignInClient);

        GamesResult gamesResult = checkPlayServices(false);
        // When play services are unavailable it returns with no listener callback and no dialog.
        if (gamesResult != GamesResult.SUCCEED) return;

        switch (defaultSignInMethod) {
            case GOOGLE_ACC:
                if (googleSignInClient == null) {
                    listener.onSignInFailed(true);
                    return;
                }

                // The listener is scoped to the activity; on success the account goes through
                // signInWith with silent true, on failure the helpers are reset and a silent
                // failure is reported.
                googleSignInClient.silentSignIn()
                        .addOnCompleteListener(activity,
                                new OnCompleteListener<GoogleSignInAccount>() {
                                    @Override
                                    public void onComplete(Task<GoogleSignInAccount> task) {
                                        if (task.isSuccessful()) {
                                            // The signed in account is stored in the task's result.
                                            Log2.debug("onComplete success");
                                            googleAccount = task.getResult();

                                            signInWith(googleAccount, true);
                                        } else {
                                            Log2.warn("onComplete failed exception = " + task.getException());
                                            signOutLocal();
                                            listener.onSignInFailed(true);
                                        }
                                    }
                                });
                break;

            case PLAY_GAMES_ACC:
                // Resumes in onAuthenticationChecked and then onAutomaticSignInResult.
                checkPlayGamesAutomaticSignIn(success -> onAutomaticSignInResult(success));
                break;
        }

    }

    // sign-out (via listener)
    public void signOut() {
        if (!isSignedIn() || googleSignInClient == null) return;

        // Firebase is signed out at once, before and regardless of the Google sign-out result.
        FirebaseAuth.getInstance().signOut();
        googleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // State is cleared and the listener told only when the Google sign-out
                        // succeeds; otherwise signedInMethod keeps its value.
                        if (task != null && task.isSuccessful()) {
                            signedInMethod = null;
                            listener.onSignedOut();
                            signOutLocal();
                        }
                    }
                });
    }

    // signOut (from local context - required for internal methods)
    private void signOutLocal() {
        resetHelpers();
    }

    // updates the profile name on a background thread
    public void saveProfileName(String newProfileName) {
        // Runs on a new plain thread; the profile update itself still completes later through its
        // task listeners.
        new Thread(() -> updateFirebaseProfile(newProfileName)).start();
    }

    // sets the profileName variable.
    private void updateFirebaseProfile(String newProfileName) {

        // Set before the Firebase user check, so getDisplayName returns the new name even with no
        // Firebase user, unless it equals the default display name.
        profileName = newProfileName;

        if (firebaseAuth.getCurrentUser() == null) return;

        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(newProfileName)
                .build();

        // On success only a log line is written; failures go to logError.
        firebaseAuth.getCurrentUser().updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log2.info("User profile updated.");
                        }
                    }
                })
                .addOnFailureListener(e -> logError(e));
    }

    private static void logError(Exception e) {
        Log2.logException(e);
    }

    /**
     * Changes the branch the next sign-in, refresh or isSignedIn call takes; it does not sign out
     * the current session.
     */
    public void toggleSignInMethod() {
        Log2.debug("curr defSignInMethod = " + defaultSignInMethod);

        if (defaultSignInMethod == SignInMethod.GOOGLE_ACC) {
            defaultSignInMethod = SignInMethod.PLAY_GAMES_ACC;
        } else {
            defaultSignInMethod = SignInMethod.GOOGLE_ACC;
        }
    }

    public String getUserId() {
        // Set by onGoogleCredentialResult to the Google account's ID token after a
        // Google-credential Firebase sign-in; null until then.
        return userId;
    }

    public String getDisplayName() {
        // profileName wins unless it is null or equal to the default display name resource, e.g. a
        // profileName equal to that string falls back to playerDisplayName, which may itself be
        // null; with no context the comparison is against null, so any non-null profileName is
        // returned.
        if (profileName != null && !profileName.equals(
                context != null ? context.getString(ResIds.defaultDisplayNameRes) : null)) {
            return profileName;
        } else
            return playerDisplayName;
    }

    // init sign-in or link to play-games
    public void refreshSignIn() {
        // Refreshes the cached account and reconnects the helpers, then re-authenticates with
        // Firebase silently; the Play Games branch needs gamesClient from an earlier sign-in flow.
        googleAccount = GoogleSignIn.getLastSignedInAccount(context);
        refreshFeatures();

        switch (defaultSignInMethod) {
            case GOOGLE_ACC:
                signInGoogle(googleAccount, true);
                break;
            case PLAY_GAMES_ACC:
                requestServerAuth(googleAccount, true);
                break;
        }
    }

    public void release() {

        // stop periodic task
        if (scheduledSync != null && !scheduledSync.isCancelled()) {
            scheduledSync.cancel(false);
        }
        // shutdownNow stops the executor for good.
        executor.shutdownNow();

        resetHelpers();

        gamesClient = null;
        googleSignInClient = null;
        firebaseAuth = null;
        listener = null;
        activity = null;
        context = null;
        signedIn = false;
        signingIn = false;
        signedInMethod = null;
        googleAccount = null;
    }

    private GoogleSignInAccount getLastSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /* PRIVATE HELPER METHODS */

    private void refreshFeatures() {
        // Every feature in the set has a helper, because init built the helpers from this same
        // set.
        if (features == null) return;
        for (Feature feature : features) {
            switch (feature) {
                case ACHIEVEMENTS:
                    achievements.connect();
                    break;
                case LEADERBOARD:
                    leaderboards.connect();
                    break;
            }
        }
    }

    // shutdown all helpers
    private void resetHelpers() {
        // The helper objects stay, so refreshFeatures can reconnect them after a later sign-in.
        if (achievements != null) {
            achievements.signOut();
        }
        if (leaderboards != null) {
            leaderboards.reset();
        }
    }

    // choose a display name logic
    // (alias google or email if no display name)
    private String pickDisplayName(String email, String name) {
        String resp = null;
        // name is used only if non-empty and made solely of word characters; e.g. a name with a
        // space fails, and an email "abc@def" then gives "abc". If both are empty the result is
        // null.
        if (!TextUtils.isEmpty(name) && name.matches("\\w+")) resp = name;
        else if (!TextUtils.isEmpty(email)) resp = email.split("@")[0];
        return resp;
    }

    // calls google-api with serverAuth request
    private void requestServerAuth(GoogleSignInAccount googleAcc, boolean silent) {
        // Asks for a server auth code for the web client id with the boolean flag false; the
        // result resumes in handleServerAuthResult.
        gamesClient
                .requestServerSideAccess(activity.getString(ResIds.webClientIdRes), false)
                .addOnCompleteListener(task -> handleServerAuthResult(silent, task));
    }

    private void handleServerAuthResult(boolean silent, Task<String> task) {
        // A null task, a failed request or a code that cannot become a credential each end in a
        // single onSignInFailed call; on success firebaseSignIn reports the outcome itself, so the
        // callback passed there does nothing.
        boolean doSignInFailed = false;
        if (task == null) {
            doSignInFailed = true;
        } else {
            Log2.debug("PLAY_GAMES_AUTH credentials: requestServerSideAccess - is succeed=" + task.isSuccessful());

            if (task.isSuccessful()) {
                String serverAuthToken = task.getResult();
                Log2.debug("serverAuthToken received");
                AuthCredential credential = createPlayGamesCredential(serverAuthToken);
                if (credential != null)
                    firebaseSignIn(SignInMethod.PLAY_GAMES_ACC, credential, silent, success -> noOp(success));
                else {
                    Log2.warn("credential = null");
                    doSignInFailed = true;
                }
            } else {
                Log2.warn("credential = null");
                doSignInFailed = true;
            }
        }
        if (doSignInFailed) {
            listener.onSignInFailed(silent);
        }
    }

    private static void noOp(Boolean obj) {

    }

    // signs-in with firebase using google-account credentials
    private void signInGoogle(GoogleSignInAccount googleAcc, boolean silent) {

        // With no cached account, failure is reported at once and Firebase is not called.
        if (googleAcc == null) {
            listener.onSignInFailed(silent);
            return;
        }

        // Built from the account's ID token with no access token.
        AuthCredential credential = createGoogleCredential(googleAcc, null);

        // On Firebase success, onGoogleCredentialResult records userId before the listener hears
        // onSignedIn.
        if (credential != null)
            firebaseSignIn(SignInMethod.GOOGLE_ACC, credential, silent, success -> onGoogleCredentialResult(googleAcc, success));
        else {
            Log2.warn("credential = null");
            listener.onSignInFailed(silent);
        }
    }

    // creates google-account credentials
    private AuthCredential createGoogleCredential(GoogleSignInAccount googleAcc, String token) {
        AuthCredential credential = null;
        try {
            // An IllegalArgumentException from the provider is logged and null is returned, which
            // callers treat as sign-in failure.
            credential = GoogleAuthProvider.getCredential(googleAcc.getIdToken(), token);
        } catch (IllegalArgumentException e) {
            Log2.logException(e);
        }
        return credential;
    }

    private AuthCredential createPlayGamesCredential(String playServerAuthCode) {
        AuthCredential credential = null;
        try {
            // Same rule as for Google credentials: a rejected auth code yields null and the caller
            // reports failure.
            credential = PlayGamesAuthProvider.getCredential(playServerAuthCode);
        } catch (IllegalArgumentException e) {
            Log2.logException(e);
        }
        return credential;
    }

    private void firebaseSignIn(final SignInMethod method, AuthCredential credential, boolean silent,
                                CallbackResult<Boolean> callback) {
        try {
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Order on success: signedInMethod first so isSignedIn can pass,
                                // then profileName, then the callback, so values it sets are ready
                                // when onSignedIn reaches the host, then the pending action.
                                signedInMethod = method;

                                // update user-name
                                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                                if (firebaseUser != null) {
                                    // init user-name from the account's name or email
                                    String email = firebaseUser.getEmail();
                                    String name = firebaseUser.getDisplayName();
                                    // Replaces any name set by saveProfileName with one derived
                                    // from the Firebase user, possibly null.
                                    profileName = pickDisplayName(email, name);
                                }
                                // call success callback
                                callback.onResult(true);

                                // notify client (main activity)
                                listener.onSignedIn();

                                runPendingAction();
                            } else {
                                // Clears a method an earlier Play Games check may have set, so
                                // isSignedIn reports false after this failure.
                                signedInMethod = null;
                                Log2.warn("firebaseAuthCommon:failure = " +
                                        (task.getException() != null ?
                                                task.getException().getMessage() : ""));
                                callback.onResult(false);
                                listener.onSignInFailed(silent);
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception thrown while starting the request, such as a null firebaseAuth after
            // release, skips the callback and reports failure directly.
            Log2.logException(e);
            listener.onSignInFailed(silent);
        }

    }

    private void checkPlayGamesAutomaticSignIn(ResultCallback<Boolean> callback) {
        Log2.debug("launchPlayGamesAutomaticSignIn");

        try {
            // check if already signed-in
            gamesClient = Games.getSignInClient(activity);
            gamesClient.isAuthenticated().addOnCompleteListener(
                    task -> onAuthenticationChecked(callback, task));
        } catch (Exception e) {
            Log2.logException(e);
            callback.onResult(false);
        }
    }

    private void onAuthenticationChecked(ResultCallback<Boolean> callback, Task<BooleanFlag> task) {
        // getResult is read only when the task succeeded, because of short-circuit evaluation.
        boolean isAuthenticated = (task.isSuccessful() && task.getResult().getEnabled());
        Log2.debug("isAuthenticated =" + isAuthenticated);
        if (isAuthenticated) {

            // Continue with sign-in flow
            signedIn = true;
            // Play Games is marked as signed in before the Firebase step; firebaseSignIn clears
            // this again if that step fails.
            signedInMethod = SignInMethod.PLAY_GAMES_ACC;

            // The player load is not awaited, so playerDisplayName may still be unset when sign-in
            // continues and onSignedIn fires.
            Games.getPlayersClient(activity).getCurrentPlayer()
                    .addOnCompleteListener(task2 -> onPlayerLoaded(task2));
            callback.onResult(true);
        } else {
            signedIn = false;
            callback.onResult(false);
        }
    }

    private void onPlayerLoaded(Task<GamePlayer> task2) {
        if (task2 != null && task2.isSuccessful()) {
            currentPlayer = task2.getResult();

            playerDisplayName = currentPlayer.getDisplayName();
            Log2.debug("getUserDisplayNamePlayGames =" + playerDisplayName);
        }
    }

    private void onAutomaticSignInResult(Boolean success) {
        if (success) {
            // The last Google account may be null; signInWith still runs, and on the GOOGLE_ACC
            // branch signInGoogle reports it as failure.
            GoogleSignInAccount googleAcc = getLastSignedInAccount();
            Log2.debug("launchPlayGamesAutomaticSignIn success, googleAcc = " + googleAcc);
            signInWith(googleAcc, true);
        } else {
            // Player will need to sign-in explicitly using via UI
            Log2.warn("launchPlayGamesAutomaticSignIn failed");
            signOutLocal();
            listener.onSignInFailed(true);
        }
    }

    private void signInWith(GoogleSignInAccount googleAcc, boolean silent) {
        // Helpers connect before the Firebase step, so they are connected even if that step later
        // fails.
        refreshFeatures();

        switch (defaultSignInMethod) {
            case GOOGLE_ACC:
                signInGoogle(googleAcc, silent);
                break;
            case PLAY_GAMES_ACC:
                requestServerAuth(googleAcc, silent);
                break;
        }
    }

    private void onSignInResult(Task<BooleanFlag> task) {

        // Same check as onAuthenticationChecked, but the continuation is non-silent and also
        // forces defaultSignInMethod to PLAY_GAMES_ACC so signInWith takes the Play Games
        // credential path.
        boolean isAuthenticated = (task.isSuccessful() && task.getResult().getEnabled());
        Log2.debug("isAuthenticated =" + isAuthenticated);
        if (isAuthenticated) {
            // Continue with sign-in flow
            signedIn = true;
            signedInMethod = SignInMethod.PLAY_GAMES_ACC;
            defaultSignInMethod = SignInMethod.PLAY_GAMES_ACC;

            try {
                Games.getPlayersClient(activity).getCurrentPlayer()
                        .addOnCompleteListener(task2 -> onPlayerLoadedForSignIn(task2));
            } catch (Exception e) {
                Log2.logException(e);
            }

            // sign-in with firebase
            signInWith(getLastSignedInAccount(), false);
        } else {
            signedIn = false;
            signOutLocal();
            listener.onSignInFailed(false);
        }
    }

    private void onPlayerLoadedForSignIn(Task<GamePlayer> task2) {
        if (task2 != null && task2.isSuccessful()) {
            currentPlayer = task2.getResult();

            playerDisplayName = currentPlayer.getDisplayName();
            Log2.debug("getUserDisplayNamePlayGames =" + playerDisplayName);
        }
    }

    private void onGoogleCredentialResult(GoogleSignInAccount account, Boolean succeed) {
        if (succeed) {
            // Nothing runs on failure because firebaseSignIn has already reported it.
            googleAccount = getLastSignedInAccount();
            userId = account.getIdToken();
        }
    }

}
