// Stand-in for com.calldorado.optin.ThirdPartyConstants: the data partners the opt-in covers.
package com.calldorado.optin

object ThirdPartyConstants {
    enum class Providers { OPEN_SIGNAL, ELNEZO, OUTLOGIC, CELLREBEL, OOKLA, TUTELA, P3, TENJIN }
}
