// Stand-in for the Appvestor ads SDK's AdManagerConfig and BackFillDelayConfig.
package com.appvestor.adssdk.ads.model.config

import com.appvestor.adssdk.ads.model.ads.AdType
import com.appvestor.adssdk.ads.model.ads.LoadingMode
import com.appvestor.adssdk.ads.model.config.providers.AdMobConfig
import com.appvestor.adssdk.ads.model.config.providers.ApplovinConfig
import com.appvestor.adssdk.ads.model.config.providers.GamConfig

data class BackFillDelayConfig(val backFillDelay: Long, val initialBackFillDelay: Long)

/** inMobi and myTarget are not used by this app (always null). */
data class AdManagerConfig(
    val preloadAmount: Int,
    val failThreshold: Int,
    val backFillDelays: BackFillDelayConfig,
    val applovin: ApplovinConfig?,
    val gam: GamConfig?,
    val admob: AdMobConfig?,
    val inMobi: Any?,
    val myTarget: Any?,
    val startMuted: Boolean,
    val enableLogging: Boolean,
    val enablePreloading: Boolean,
    val primary: AdType,
    val secondary: AdType,
    val loadingMode: LoadingMode
)
