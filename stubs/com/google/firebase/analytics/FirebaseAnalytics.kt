// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: nothing is sent; every logged
// event and the consent given are kept in memory (events, consent), one instance per Application
// object.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.Collections

class FirebaseAnalytics private constructor(private val app: Context) {

    class Event(val name: String, val params: Bundle?)

    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    /** Logged events, oldest first (each Bundle copied when logged). */
    val events: MutableList<Event> = Collections.synchronizedList(mutableListOf())

    /** Consent per type as last set; a type never set is absent. */
    val consent: MutableMap<ConsentType, ConsentStatus> = Collections.synchronizedMap(mutableMapOf())

    fun logEvent(name: String, params: Bundle?) {
        events.add(Event(name, params?.let { Bundle(it) }))
    }

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consent.putAll(consentSettings)
    }

    companion object {
        private var current: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext ?: context
            return current?.takeIf { it.app === app } ?: FirebaseAnalytics(app).also { current = it }
        }
    }
}
