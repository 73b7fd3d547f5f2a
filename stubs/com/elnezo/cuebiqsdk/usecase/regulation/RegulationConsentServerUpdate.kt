// Stand-in for the Elnezo SDK's RegulationConsentServerUpdate: sends the consent last reported.
package com.elnezo.cuebiqsdk.usecase.regulation

import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.ServerUpdate

class RegulationConsentServerUpdate : ServerUpdate("regulation_consent") {
    override fun currentState() = ElnezoSDK.consent
}
