/*
 * Callback contract reporting a keyed result on success, or an error message.
 */
package callbacks;

import androidx.work.h_2;

public interface WorkCallback {

    void onComplete(String key, h_2 result);

    void onFailure(String errorMessage);
}
