package auth;

/** Answers one sign-in request: true once the player is signed in. */
@FunctionalInterface
public interface AuthCallback {
    /**
     * isSuccessful is false whenever sign-in does not complete.
     */
    void onAuthResult(boolean isSuccessful);
}
