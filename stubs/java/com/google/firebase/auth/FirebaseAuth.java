// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): no user at first; signing
// in with a credential makes a user, signOut removes it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any credential succeeds here, while Firebase verifies it first.
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult() {});
    }

    public synchronized void signOut() { currentUser = null; }
}
