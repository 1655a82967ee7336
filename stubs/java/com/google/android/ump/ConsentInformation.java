// Stand-in for Google UMP's com.google.android.ump.ConsentInformation: the update succeeds, and no consent
// is ever given (the user only closes the forms), so ads may not be requested.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    ConsentInformation() {}

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * Always false here, unlike UMP, which allows ads once consent is obtained or not required.
     */
    public boolean canRequestAds() { return false; }
}
