package com.veldenix.tictactoe.api;

import android.content.Context;

import com.veldenix.shared.sam.CallbackResult;
import com.veldenix.tictactoe.AndroidLauncher;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import z1.ConsentSettings;
import z1.Logger;

/**
 * Runs the UMP consent flow and the privacy-options form, reporting each outcome to a
 * CallbackResult<Boolean>.
 */
class ConsentUMP {

    private void printLogs(Context context) {
    }

    public void showConsentUMP(AndroidLauncher launcher, CallbackResult<Boolean> callback) {
        Logger.log("start UMP consent, onDisplayRes = " + callback);

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        launcher.consentInformation = UserMessagingPlatform.getConsentInformation(launcher);

        // Without consent information no update can be requested, so the flow reports false and
        // stops.
        if (launcher.consentInformation == null) {
            callback.onResult(false);
            return;
        }

        Logger.log("UMP before requestConsentInfoUpdate");
        launcher.consentInformation.requestConsentInfoUpdate(
                launcher,
                params,
                () -> {
                    // Shows a form only when the refreshed status requires one; otherwise the
                    // listener runs at once with a null error.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            launcher,
                            FormError -> {
                                Logger.log("loadAndShowConsentFormIfRequired result, loadAndShowError = " + FormError);
                                if (FormError != null) {
                                    callback.onResult(false);
                                    Logger.error(FormError.getErrorCode() + ", msg: " + FormError.getMessage());
                                } else {
                                    // A form that closes without error does not mean ads are
                                    // allowed, so AGREED is set only when canRequestAds confirms
                                    // it, while the callback still reports true.
                                    if (launcher.consentInformation.canRequestAds()) {
                                        ConsentSettings.getInstance().setConsent(ConsentSettings.ConsentStatus.AGREED);
                                    }
                                    callback.onResult(true);
                                }
                            }
                    );
                },
                (requestConsentError) -> {
                    Logger.log("requestConsentError = " + requestConsentError);
                    callback.onResult(false);
                    // The error is checked for null before being read, though the callback has
                    // already reported false.
                    if (requestConsentError != null) {
                        Logger.error(requestConsentError.getErrorCode() + ", msg: " + requestConsentError.getMessage());
                    }
                });
        // Consent stored from an earlier session allows ads without waiting for the update
        if (launcher.consentInformation.canRequestAds()) {
            Logger.log("UMP consent already obtained previously");
            ConsentSettings.getInstance().setConsent(ConsentSettings.ConsentStatus.AGREED);
            callback.onResult(true);
        }
    }

    public void showConsentUpdateOptionsUMP(AndroidLauncher launcher, CallbackResult<Boolean> callback) {
        Logger.log("start UMP update consent options");
        // A null formError means the form was shown and dismissed, reported as true.
        UserMessagingPlatform.showPrivacyOptionsForm(launcher, formError -> {
            Logger.log("UMP update consent options dismissed");
            if (formError != null) {
                Logger.error(formError.getErrorCode() + ", msg: " + formError.getMessage());
                callback.onResult(false);
            } else {
                callback.onResult(true);
            }
        });
    }
}
