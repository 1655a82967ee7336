/*
 * Checks the error activity's dialog: it shows the title and message given as intent extras, and
 * without them falls back to the title "ERROR" and a string resource.
 */
package com.veldenix.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    /**
     * Runs the activity through create, start and resume, then takes the newest dialog Robolectric
     * has recorded, so it relies on the activity showing its dialog during setup.
     */
    private static AlertDialog show(Intent intent) {
        Robolectric.buildActivity(ErrorActivity.class, intent).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void showsTheTitleAndMessageItIsGivenElseTheDefaults() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra("EXCEPTION_TITLE", "Out of memory")
                .putExtra("EXCEPTION_MSG", "Close other apps");
        AlertDialog given = show(intent);
        assertEquals("Out of memory", shadowOf(given).getTitle().toString());
        assertEquals("Close other apps", shadowOf(given).getMessage().toString());

        // A second activity with no extras; its dialog is now the latest one recorded, so the
        // first dialog does not get in the way.
        AlertDialog plain = show(new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class));
        assertEquals("ERROR", shadowOf(plain).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_error_main),
                shadowOf(plain).getMessage().toString());
    }
}
