package app.locale

import app.platform.Log2
import app.multiplayer2.ServiceManager

/**
 * Everything except exception reporting is silent unless debugEnabled is set.
 */
object Logger {

    @JvmField
    var debugEnabled = false

    @JvmStatic
    fun logDebug(str: String) {
        if (Logger.debugEnabled) {
            Log2.logger.debug("xo", str)
        }
    }

    @JvmStatic
    fun logException(ex: Throwable) {
        // Always forwards the exception to the service.
        Logger.reportException(ex, true)
    }

    @JvmStatic
    fun reportException(ex: Throwable, doSend: Boolean = true) {
        if (Logger.debugEnabled) {
            Log2.logger.error("xo", null, ex)
        }
        // Sending is independent of debugEnabled; only local logging is gated.
        if (doSend) ServiceManager.Companion2.getInstance().serviceApi.recordException(ex)
    }

    @JvmStatic
    fun logInfo(message: String) {
        if (Logger.debugEnabled) {
            Log2.logger.info("xo", message)
        }
    }

    @JvmStatic
    fun logTagged(tag: String, message: String) {
        if (Logger.debugEnabled) {
            Log2.logger.info(tag, message)
        }
    }

    fun isEnabled() = Logger.debugEnabled

    fun logLazy(message: () -> String) {
        if (Logger.debugEnabled) {
            Log2.logger.info("xo", message())
        }
    }
}
