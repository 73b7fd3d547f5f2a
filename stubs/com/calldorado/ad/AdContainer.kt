// Stand-in for com.calldorado.ad.AdContainer: reads the ad zones Calldorado's server sent, kept in
// CalldoradoApplication.J(ctx).adZones (null: none were ever received). AdZoneList.c(zone name)
// gives a zone, AdZone.g() its ad networks; AdNetwork A() name, E() format, v() key.
package com.calldorado.ad

import android.content.Context
import com.calldorado.CalldoradoApplication

class AdContainer(private val context: Context) {
    fun c(): AdZoneList? = CalldoradoApplication.J(context).adZones
}

class AdZoneList(private val zones: Map<String, AdZone>) {
    fun c(zoneName: String): AdZone? = zones[zoneName]
}

class AdZone(private val networks: List<AdNetwork>) {
    fun g(): List<AdNetwork> = networks
}

class AdNetwork(private val name: String, private val format: String, private val key: String?) {
    fun A() = name
    fun E() = format
    fun v() = key
}
