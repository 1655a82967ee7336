// Stand-in for the analytics service (Firebase Analytics): collection stays off until enable();
// events and user properties are kept in memory and written to the Android log.
package analytics

import android.util.Log
import app.events.AnalyticsEvent
import app.events.SettingKey

internal class Analytics private constructor() {
    var enabled = false
        private set
    val events = mutableListOf<AnalyticsEvent>()
    val properties = mutableMapOf<String, String?>()

    fun enable() { enabled = true }

    fun logEvent(event: AnalyticsEvent) {
        if (!enabled) return
        events.add(event)
        Log.i("Analytics", "event $event")
    }

    fun logEvents(list: List<AnalyticsEvent>) = list.forEach(::logEvent)

    fun setProperty(key: SettingKey) {
        if (!enabled) return
        properties[key.getKey()] = key.getValue()
        Log.i("Analytics", "property ${key.getKey()} = ${key.getValue()}")
    }

    fun setProperties(list: List<SettingKey>) = list.forEach(::setProperty)

    companion object {
        private val instance = Analytics()
        @JvmStatic fun getInstance(): Analytics = instance
    }
}
