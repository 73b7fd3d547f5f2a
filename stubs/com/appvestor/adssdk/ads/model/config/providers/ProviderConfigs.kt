// Stand-in for the Appvestor ads SDK's per-provider configs (ApplovinConfig, GamConfig, AdMobConfig).
package com.appvestor.adssdk.ads.model.config.providers

data class ApplovinConfig(val sdkKey: String, val nativeAdUnit: String?, val mrecAdUnit: String?)

data class GamConfig(val nativeAdUnit: String?, val bannerAdUnit: String?, val mrecAdUnit: String?)

data class AdMobConfig(val nativeAdUnit: String?, val bannerAdUnit: String?)
