/*
 * Runs the Google User Messaging Platform consent flow for the launcher and reports the outcome
 * through a boolean callback. showConsentUMP stores the consent information on the launcher and
 * requests an update. It then loads and shows the form if required, and records AGREED in Settings
 * when ads may be requested. showConsentUpdateOptionsUMP reopens the privacy options form and
 * reports whether it closed without error.
 */
package com.veldenix.tictactoe.api;

import android.content.Context;

import com.veldenix.shared.sam.CallbackResult;
import com.veldenix.tictactoe.AndroidLauncher;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import app.locale.Settings;
import logging.Log2;

public class ConsentUMP {

    private void printLogs(Context context) {
    }

    /**
     * The callback gets false when consent information is null, the update fails or the form
     * reports an error. It gets true once the form step ends without error, even if ads still
     * cannot be requested.
     */
    public void showConsentUMP(AndroidLauncher launcher, CallbackResult<Boolean> callback) {
        Log2.d("start UMP consent, onDisplayRes = " + callback);

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        // Kept on the launcher so the lambdas below and later code read the same instance.
        launcher.consentInformation = UserMessagingPlatform.getConsentInformation(launcher);

        if (launcher.consentInformation == null) {
            callback.onResult(false);
            return;
        }

        Log2.d("UMP before requestConsentInfoUpdate");
        launcher.consentInformation.requestConsentInfoUpdate(
                launcher,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            launcher,
                            FormError -> {
                                Log2.d("loadAndShowConsentFormIfRequired result, loadAndShowError = " + FormError);
                                if (FormError != null) {
                                    callback.onResult(false);
                                    Log2.error(FormError.getErrorCode() + ", msg: " + FormError.getMessage());
                                } else {
                                    // Checked after the form so that consent given in it is saved,
                                    // while a user who declines still gets true.
                                    if (launcher.consentInformation.canRequestAds()) {
                                        Settings.getInstance().setConsentStatus(Settings.ConsentStatus.AGREED);
                                    }
                                    callback.onResult(true);
                                }
                            }
                    );
                },
                (requestConsentError) -> {
                    Log2.d("requestConsentError = " + requestConsentError);
                    // False is sent before the null check, so the callback is answered even when
                    // no error object arrives.
                    callback.onResult(false);
                    if (requestConsentError != null) {
                        Log2.error(requestConsentError.getErrorCode() + ", msg: " + requestConsentError.getMessage());
                    }
                });
        // Consent stored from an earlier session allows ads without waiting for the update; the
        // callback is left to the update above, so it is answered once
        if (launcher.consentInformation.canRequestAds()) {
            Log2.d("UMP consent already obtained previously");
            Settings.getInstance().setConsentStatus(Settings.ConsentStatus.AGREED);
        }
    }

    public void showConsentUpdateOptionsUMP(AndroidLauncher launcher, CallbackResult<Boolean> callback) {
        Log2.d("start UMP update consent options");
        // True only means the form closed without error, not that consent changed.
        UserMessagingPlatform.showPrivacyOptionsForm(launcher, formError -> {
            Log2.d("UMP update consent options dismissed");
            if (formError != null) {
                Log2.error(formError.getErrorCode() + ", msg: " + formError.getMessage());
                callback.onResult(false);
            } else {
                callback.onResult(true);
            }
        });
    }
}
