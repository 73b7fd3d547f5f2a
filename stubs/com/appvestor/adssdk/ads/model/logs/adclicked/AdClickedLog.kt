// Stand-in for the Appvestor ads SDK's AdClickedLog.
package com.appvestor.adssdk.ads.model.logs.adclicked

data class AdClickedLog(val provider: String, val adUnit: String, val format: String)
