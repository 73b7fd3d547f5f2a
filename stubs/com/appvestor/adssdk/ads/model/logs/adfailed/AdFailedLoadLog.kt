// Stand-in for the Appvestor ads SDK's AdFailedLoadLog.
package com.appvestor.adssdk.ads.model.logs.adfailed

data class AdFailedLoadLog(val provider: String, val format: String, val message: String)
