// Stand-in for Google UMP's com.google.android.ump.UserMessagingPlatform: each form is closed by the user
// at once, so its listener hears a dismissal without error. It counts the forms shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private static final ConsentInformation INFORMATION = new ConsentInformation();
    public static int consentFormsShown, privacyOptionsFormsShown;

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) { return INFORMATION; }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        // Counted and dismissed on every call, unlike UMP, which shows the form only when consent
        // is required.
        consentFormsShown++;
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        privacyOptionsFormsShown++;
        listener.onConsentFormDismissed(null);
    }
}
