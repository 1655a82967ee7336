// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String idToken = UUID.randomUUID().toString();

    GoogleSignInAccount() {}

    /**
     * Always false; the library checks expiry.
     */
    public boolean isExpired() { return false; }

    public String getIdToken() { return idToken; }
}
