// Stand-in for com.calldorado.util.third_party.ThirdPartyListener: the cleaner's outcome.
package com.calldorado.util.third_party

interface ThirdPartyListener {
    fun onAllDone()
    fun onAllFail()
}
