package app.locale;

import app.netstate.BaseScreen;

// Only errors are reported; the other log calls do nothing.
public class AppLog
{
    public static void logVerbose(String message)
    {
    }

    public static void logWarning( String message )
    {
    }

    /**
     * The message is dropped; only the throwable is passed to the error reporter.
     */
    public static void logError( String message, Throwable error )
    {
        BaseScreen.errorReporter.getInstance().report( error );
    }

    /**
     * Same path as logError, for when there is no message to give.
     */
    public static void logException(Throwable error)
    {
        BaseScreen.errorReporter.getInstance().report( error );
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
}
