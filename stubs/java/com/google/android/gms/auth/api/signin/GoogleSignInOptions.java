// Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {}

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {}

        /**
         * Ignores the server client id, unlike the library.
         */
        public Builder requestIdToken(String serverClientId) { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
