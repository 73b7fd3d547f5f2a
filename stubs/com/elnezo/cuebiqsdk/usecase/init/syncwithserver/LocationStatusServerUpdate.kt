// Stand-in for the Elnezo SDK's LocationStatusServerUpdate: sends whether location data is
// collected (data collection enabled).
package com.elnezo.cuebiqsdk.usecase.init.syncwithserver

import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.ServerUpdate

class LocationStatusServerUpdate : ServerUpdate("location_status") {
    override fun currentState() = ElnezoSDK.dataCollectionEnabled
}
