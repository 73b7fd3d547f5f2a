// Stand-in for com.calldorado.ad.WPf: names the ad zone that serves a call type ("incoming").
package com.calldorado.ad

object WPf {
    @JvmStatic
    fun l(type: _Pb.h78): String = type.name.lowercase()
}
