/*
 * Holds the server updaters for regulation consent, location status and GAID and runs them
 * together, with one shared default instance built from ElnezoSDK on first use.
 */
package com.elnezo.cuebiqsdk.usecase.init.syncwithserver

import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.usecase.regulation.RegulationConsentServerUpdate

data class UpdateServerInit(
    private val regulationConsentUpdate: RegulationConsentServerUpdate,
    private val locationStatusUpdate: LocationStatusServerUpdate,
    private val gaidServerUpdate: GAIDServerUpdate
) {

    companion object {
        val standard by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UpdateServerInit(
                ElnezoSDK.getRegulationConsentUpdate(),
                ElnezoSDK.getLocationStatusUpdate(),
                ElnezoSDK.getGAIDServerUpdate()
            )
        }
    }

    /**
     * Runs consent first, then GAID, then location status; an exception from one stops the ones
     * after it.
     */
    fun updateIfNeeded() {
        regulationConsentUpdate.updateServerIfNeeded()
        gaidServerUpdate.updateServerIfNeeded()
        locationStatusUpdate.updateServerIfNeeded()
    }

}
