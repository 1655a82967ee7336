/*
 * Creates loggers that share the "Auth" tag plus any tags the caller supplies.
 */
package app.auth.parcel;

import logging.Logger;

public final class AuthLogs {
    private static final String TAG = "Auth";

    public static Logger create(String... tags) {
        return new Logger(TAG, tags);
    }

}
