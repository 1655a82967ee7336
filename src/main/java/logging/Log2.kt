/*
 * Forwards every call to the Android log under one fixed tag, except log and logWithTag, which
 * take the caller's tag; the extra names only delegate.
 */
package logging

import android.util.Log

/** The plain logger, reached under several call forms; writes to the Android log. */
object Log2 {
    private const val TAG = "xo"

    @JvmStatic fun d(msg: String) { Log.d(TAG, msg) }
    @JvmStatic fun debug(msg: String) = d(msg)
    @JvmStatic fun info(msg: String) { Log.i(TAG, msg) }
    @JvmStatic fun warn(msg: String) { Log.w(TAG, msg) }
    @JvmStatic fun e(msg: String) { Log.e(TAG, msg) }
    @JvmStatic fun error(msg: String) = e(msg)
    /**
     * A Throwable passed to error goes to exception, so it is written at error level with its
     * message and stack trace.
     */
    @JvmStatic fun error(t: Throwable) = exception(t)
    @JvmStatic fun exception(t: Throwable?) { Log.e(TAG, t?.message, t) }
    @JvmStatic fun logException(t: Throwable?) = exception(t)
    /**
     * The caller's tag replaces the fixed one, at info level.
     */
    @JvmStatic fun log(tag: String, msg: String) { Log.i(tag, msg) }
    @JvmStatic fun logWithTag(tag: String, msg: String) = log(tag, msg)
}
