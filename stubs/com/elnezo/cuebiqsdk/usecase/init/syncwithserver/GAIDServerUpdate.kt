// Stand-in for the Elnezo SDK's GAIDServerUpdate: sends whether the advertising id may be shared
// (consent granted and data collection enabled).
package com.elnezo.cuebiqsdk.usecase.init.syncwithserver

import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.ServerUpdate

class GAIDServerUpdate : ServerUpdate("gaid_shared") {
    override fun currentState() = ElnezoSDK.consent?.granted == true && ElnezoSDK.dataCollectionEnabled
}
