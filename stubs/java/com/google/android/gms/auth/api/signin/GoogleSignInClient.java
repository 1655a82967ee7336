// Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin.GoogleSignInClient).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {}

    /**
     * An empty Intent that opens no sign-in screen, unlike the library's.
     */
    public Intent getSignInIntent() { return new Intent(); }

    public Task<GoogleSignInAccount> silentSignIn() {
        synchronized (GoogleSignIn.class) {
            GoogleSignInAccount account = GoogleSignIn.lastAccount;
            return account != null ? Tasks.forResult(account)
                    : Tasks.forException(new IllegalStateException("Sign-in required"));
        }
    }

    public Task<Void> signOut() {
        synchronized (GoogleSignIn.class) { GoogleSignIn.lastAccount = null; }
        return Tasks.forResult(null);
    }
}
