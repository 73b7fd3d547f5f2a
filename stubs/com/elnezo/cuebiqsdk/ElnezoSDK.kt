// Stand-in for the Elnezo (Cuebiq) SDK's com.elnezo.cuebiqsdk.ElnezoSDK, process-wide like the
// SDK. It keeps the consent last reported and whether data collection is enabled; every change
// runs UpdateServerInit.standard.updateIfNeeded(), whose ServerUpdates send a state to the
// "server" (the in-memory list sentToServer, as topic to value) only when it changed since their
// last send.
package com.elnezo.cuebiqsdk

import com.elnezo.cuebiqsdk.usecase.init.syncwithserver.GAIDServerUpdate
import com.elnezo.cuebiqsdk.usecase.init.syncwithserver.LocationStatusServerUpdate
import com.elnezo.cuebiqsdk.usecase.init.syncwithserver.UpdateServerInit
import com.elnezo.cuebiqsdk.usecase.regulation.RegulationConsentServerUpdate
import java.util.Collections

object ElnezoSDK {
    enum class RegulationConsentFlow { CONSENT_NOTICE, EXPANSION_NOTICE, SETTINGS }

    data class Consent(val granted: Boolean, val flow: RegulationConsentFlow, val text: String)

    @Volatile
    var consent: Consent? = null
        private set

    @Volatile
    var dataCollectionEnabled = false
        private set

    /** What the server received, oldest first. */
    val sentToServer: MutableList<Pair<String, Any>> = Collections.synchronizedList(mutableListOf())

    private val regulationConsentUpdate = RegulationConsentServerUpdate()
    private val locationStatusUpdate = LocationStatusServerUpdate()
    private val gaidServerUpdate = GAIDServerUpdate()

    @JvmStatic
    fun userUpdatedConsentGranting(granted: Boolean, flow: RegulationConsentFlow, text: String) {
        consent = Consent(granted, flow, text)
        UpdateServerInit.standard.updateIfNeeded()
    }

    @JvmStatic
    fun setDataCollectionEnabled(enabled: Boolean) {
        dataCollectionEnabled = enabled
        UpdateServerInit.standard.updateIfNeeded()
    }

    @JvmStatic
    fun getRegulationConsentUpdate() = regulationConsentUpdate

    @JvmStatic
    fun getLocationStatusUpdate() = locationStatusUpdate

    @JvmStatic
    fun getGAIDServerUpdate() = gaidServerUpdate
}

/** Sends its topic's current state (null: nothing to report) when it differs from the last sent. */
abstract class ServerUpdate(private val topic: String) {
    private var lastSent: Any? = null

    protected abstract fun currentState(): Any?

    @Synchronized
    fun updateServerIfNeeded() {
        val state = currentState() ?: return
        if (state == lastSent) return
        ElnezoSDK.sentToServer.add(topic to state)
        lastSent = state
    }
}
