// Stand-in for Firebase Authentication's user (com.google.firebase.auth.FirebaseUser): no email, and the
// display name last set through updateProfile.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private String displayName;

    FirebaseUser() {}

    public String getEmail() { return null; }

    public synchronized String getDisplayName() { return displayName; }

    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A name left unset clears the display name here, while Firebase keeps the old one.
        displayName = request.displayName;
        return Tasks.forResult(null);
    }
}
