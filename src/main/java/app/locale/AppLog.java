/*
 * Static logging entry points. The short forms at the end map onto the long-named methods, and
 * only the calls that take a Throwable reach the CrashReporter singleton.
 */
package app.locale;

import netstate.CrashReporter;

// Only errors are reported; the other log calls do nothing.
public class AppLog
{
    public static void logVerbose(String message)
    {
    }

    public static void logWarning( String message )
    {
    }

    public static void logError( String message, Throwable error )
    {
        // The message is not passed on; only the throwable reaches the reporter.
        CrashReporter.Manager.getInstance().report( error );
    }

    public static void logException(Throwable error)
    {
        CrashReporter.Manager.getInstance().report( error );
    }

    public static void logWithTag(String tag, String message)
    {
    }

    public static void logDebug(String message)
    {
    }

    public static void logInfo( String tag, String message )
    {
    }

    public static void logNotice(String tag, String message) {
    }

    // Short call forms used by the billing and remote-config code.
    public static void d(String message) { logDebug(message); }

    public static void d(String tag, String message) { logWithTag(tag, message); }

    public static void w(String tag, String message) { logWarning(message); }

    public static void e(String tag, String message) { logWarning(message); }

    /**
     * This overload reaches the crash reporter, unlike the message-only e overload.
     */
    public static void e(String tag, Throwable error) { logException(error); }
}
