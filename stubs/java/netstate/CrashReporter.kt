// Stand-in for the crash-reporting service (Firebase Crashlytics): reports go to the Android log.
// Before init, getInstance() gives an instance that drops reports, so the crash handler is safe.
package netstate

import android.content.Context
import android.util.Log

class CrashReporter private constructor(private val enabled: Boolean) {

    fun report(t: Throwable) {
        if (enabled) Log.e("CrashReporter", "non-fatal", t)
    }

    companion object Manager {
        private val none = CrashReporter(false)
        @Volatile private var instance: CrashReporter? = null

        @JvmStatic fun init(context: Context) {
            instance = CrashReporter(true)
        }

        @JvmStatic fun getInstance(): CrashReporter = instance ?: none
    }
}
