// Stand-in for the Appvestor ads SDK's impression logs: one log type per provider.
package com.appvestor.adssdk.ads.model.logs.adshown

abstract class AdRevenuePaidLog

data class ApplovinAdData(val revenue: Double, val networkName: String)

class ApplovinAdLog(val data: ApplovinAdData, val adUnit: String, val format: String?) : AdRevenuePaidLog()

class GamAdLog(val adUnit: String, val format: String?) : AdRevenuePaidLog()

class AdMobAdLog(val adUnit: String, val format: String?) : AdRevenuePaidLog()
