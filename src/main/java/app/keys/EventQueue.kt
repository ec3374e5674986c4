package app.keys

import android.content.SharedPreferences

/** Remembers, under [deviceKey], the last subscriber identified on this device. */
class EventQueue(private val deviceKey: String, private val preferences: SharedPreferences) {

    /** True the first time [subscriberId] is seen for this device key; the id is stored then. */
    fun shouldIdentify(subscriberId: Int): Boolean {
        if (preferences.contains(deviceKey) && preferences.getInt(deviceKey, 0) == subscriberId) {
            return false
        }
        preferences.edit().putInt(deviceKey, subscriberId).apply()
        return true
    }
}
