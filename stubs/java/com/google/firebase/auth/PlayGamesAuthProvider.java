// Stand-in for Firebase Authentication's PlayGamesAuthProvider: a credential from a Play Games server auth code.
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {}

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
