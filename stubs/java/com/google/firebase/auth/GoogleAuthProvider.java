// Stand-in for Firebase Authentication's GoogleAuthProvider: a credential from a Google ID token.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken != null ? idToken : accessToken);
    }
}
