// Stand-in for the Appvestor ads SDK's provider and loading-mode values used in AdManagerConfig.
package com.appvestor.adssdk.ads.model.ads

sealed class AdType(val provider: String)

object APPLOVIN_NATIVE : AdType("applovin")

object GAM_NATIVE : AdType("gam")

object ADMOB_NATIVE : AdType("admob")

sealed class LoadingMode

object Parallel : LoadingMode()

object Sequential : LoadingMode()
