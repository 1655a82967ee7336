/*
 * Routes debug text and exceptions through the libGDX log under the tag "xo", all gated by
 * debugEnabled. reportException also passes the exception to the service API whether or not debug
 * is on.
 */
package app.locale

import com.badlogic.gdx.Gdx
import app.multiplayer2.ServiceManager

object Logger {

    @JvmField
    var debugEnabled = false

    @JvmStatic
    fun logDebug(str: String) {
        if (Logger.debugEnabled) {
            Gdx.app.debug("xo", str)
        }
    }

    @JvmStatic
    fun logException(ex: Throwable) {
        Logger.reportException(ex, true)
    }

    @JvmStatic
    fun reportException(ex: Throwable, doSend: Boolean = true) {
        if (Logger.debugEnabled) {
            Gdx.app.error("xo", null, ex)
        }
        // This send does not depend on debugEnabled, so logException reports even when local
        // logging is off.
        if (doSend) ServiceManager.getInstance().serviceApi.recordException(ex)
    }

    @JvmStatic
    fun logInfo(message: String) {
        if (Logger.debugEnabled) {
            Gdx.app.log("xo", message)
        }
    }

    @JvmStatic
    fun logTagged(tag: String, message: String) {
        if (Logger.debugEnabled) {
            Gdx.app.log(tag, message)
        }
    }

    fun isEnabled() = Logger.debugEnabled

    /**
     * The lambda runs only when debug is on, so callers skip building the string otherwise.
     */
    fun logLazy(message: () -> String) {
        if (Logger.debugEnabled) {
            Gdx.app.log("xo", message())
        }
    }
}
