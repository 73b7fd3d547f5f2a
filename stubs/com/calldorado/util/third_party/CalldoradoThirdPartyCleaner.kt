// Stand-in for com.calldorado.util.third_party.CalldoradoThirdPartyCleaner: the app's hook that
// deletes the data partners' user data when Calldorado asks (Calldorado.p runs it).
package com.calldorado.util.third_party

import android.content.Context

abstract class CalldoradoThirdPartyCleaner {
    abstract fun doCleaningWork(context: Context, thirdPartyListener: ThirdPartyListener)
}
