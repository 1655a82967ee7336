/*
 * Shows a single alert built from the EXCEPTION_TITLE and EXCEPTION_MSG extras that
 * AndroidLauncher.showErrorActivity puts in its intent. When either extra is missing it falls back
 * to "ERROR" or the generic error string. Pressing OK ends the process.
 */
package com.veldenix.tictactoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * the class used to inform the user about known and unknown exceptions.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String exceptionMsg = null;
        String exceptionTitle = null;

        // Both the intent and its extras are checked, so a launch without extras still shows the
        // fallback dialog.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extra = getIntent().getExtras();
            exceptionMsg = extra.getString("EXCEPTION_MSG");
            exceptionTitle = extra.getString("EXCEPTION_TITLE");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(exceptionTitle == null ? "ERROR" : exceptionTitle)
                .setMessage(exceptionMsg == null ? getString(R.string.dialog_error_main) : exceptionMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog is the only screen here, so its OK button ends the process
                        // outright instead of just dismissing it.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
