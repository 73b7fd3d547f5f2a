// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig: one instance per process, no
// server. Values are the in-app defaults: setDefaultsAsync(R.xml.x) reads the app's
// <defaultsMap><entry><key/><value/></entry></defaultsMap> through FirebaseApp's context, and
// setDefaultsAsync(Map) sets defaults too. Unlike Firebase, defaults merge (a later call
// overwrites only the keys it names). What the console publishes is the process-wide map
// [serverValues] (empty until keys are put in it): fetchAndActivate activates it, and active
// values win over defaults, as in Firebase. reset() clears defaults and active values (not the server).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.firebase.CompletedTask
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigValue internal constructor(private val value: String?) {
    fun asString(): String = value ?: ""
}

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()
    private val active = HashMap<String, String>()

    @Volatile
    var settings: FirebaseRemoteConfigSettings? = null
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return CompletedTask.of(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void?> = try {
        val defaults = HashMap<String, String>()
        val xml = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        try {
            var key: String? = null
            var value: String? = null
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.eventType == XmlPullParser.START_TAG) when (xml.name) {
                    "entry" -> { key = null; value = null }
                    "key" -> key = xml.nextText()
                    "value" -> value = xml.nextText()
                } else if (xml.eventType == XmlPullParser.END_TAG && xml.name == "entry") {
                    key?.let { defaults[it] = value ?: "" }
                }
            }
        } finally {
            xml.close()
        }
        synchronized(values) { values.putAll(defaults) }
        CompletedTask.of(null)
    } catch (e: Exception) {
        CompletedTask.failed(e)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        synchronized(values) { defaults.forEach { (k, v) -> values[k] = v.toString() } }
        return CompletedTask.of(null)
    }

    fun fetchAndActivate(): Task<Boolean> = synchronized(values) {
        val changed = active != serverValues
        active.clear()
        active.putAll(serverValues)
        CompletedTask.of(changed)
    }

    fun getValue(key: String) = FirebaseRemoteConfigValue(synchronized(values) { active[key] ?: values[key] })

    fun getString(key: String): String = getValue(key).asString()

    /** Firebase's reading: 1/true/t/yes/y/on are true, 0/false/f/no/n/off/"" false, else throws. */
    fun getBoolean(key: String): Boolean {
        val s = getString(key).trim().lowercase()
        return when (s) {
            "1", "true", "t", "yes", "y", "on" -> true
            "0", "false", "f", "no", "n", "off", "" -> false
            else -> throw IllegalArgumentException("[Value: $s] cannot be converted to a boolean.")
        }
    }

    fun reset(): Task<Void?> {
        synchronized(values) { values.clear(); active.clear() }
        settings = null
        return CompletedTask.of(null)
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        /** What the (absent) Firebase server holds for this app. */
        @JvmStatic
        val serverValues: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
