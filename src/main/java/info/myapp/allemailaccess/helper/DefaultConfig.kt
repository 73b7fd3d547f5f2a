package info.myapp.allemailaccess.helper

import info.myapp.allemailaccess.logpoints.StatsLogger

/**
 * Every field is mutable. The enableLogging default calls StatsLogger.isEnabled() each time an
 * instance is built without that argument.
 */
data class DefaultConfig(
    var preloadAmount: Int = 1,
    var failThreshold: Int = 3,
    var backFillDelay: Long = 1000,
    var initialBackFillDelay: Long = 3000,

    var applovinNativeAdUnit: String = "YOUR_APPLOVIN_NATIVE_AD_UNIT",
    var gamAdUnit: String = "YOUR_GAM_AD_UNIT",
    var applovinSdkKey: String = "YOUR_APPLOVIN_SDK_KEY",

    var enableLogging: Boolean = StatsLogger.isEnabled(),
    var startMuted: Boolean = false,


    var adMobNativeAdUnit: String = "YOUR_ADMOB_NATIVE_AD_UNIT",

    var preloadingEnabled: Boolean = true,

    var primaryProvider: String = "applovin",
    var secondaryProvider: String = "gam",

    var sequentialLoading: Boolean = false,

    )
