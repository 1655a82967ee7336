// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). No account is signed in
// at first; the sign-in screen's answer (a result the caller got back) signs an account in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any non-null Intent signs in; the real one fails on a cancelled result.
        if (data == null) return Tasks.forException(new IllegalArgumentException("No sign-in result"));
        lastAccount = new GoogleSignInAccount();
        return Tasks.forResult(lastAccount);
    }
}
