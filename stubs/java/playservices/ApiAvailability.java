// Stand-in for Google Play services' GoogleApiAvailability under the name the game imports: the stand-in
// services are always present, so availability is 0 (success).
package playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class ApiAvailability {
    private static final ApiAvailability INSTANCE = new ApiAvailability();

    private ApiAvailability() {}

    public static ApiAvailability getInstance() { return INSTANCE; }

    public int checkAvailability(Context context) { return 0; }

    /**
     * Never null here, while Play services gives null for an error it cannot resolve.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) { return new Dialog(activity); }
}
