// Stand-in for com.calldorado.ad._Pb and its call-type enum h78 (which call an ad zone serves).
package com.calldorado.ad

class _Pb {
    enum class h78 { INCOMING }
}
