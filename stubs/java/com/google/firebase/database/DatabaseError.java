// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError: an error code
// with a message.
package com.google.firebase.database;

public class DatabaseError {
    public static final int OPERATION_FAILED = -2;
    public static final int DISCONNECTED = -4;
    public static final int EXPIRED_TOKEN = -6;
    public static final int INVALID_TOKEN = -7;
    public static final int UNAVAILABLE = -10;
    public static final int NETWORK_ERROR = -24;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromCode(int code) {
        // The message only repeats the code, not the library's description.
        return new DatabaseError(code, "Database error " + code);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
