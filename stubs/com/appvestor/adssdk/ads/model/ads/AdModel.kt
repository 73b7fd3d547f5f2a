// Stand-in for the Appvestor ads SDK's ad models: placeholder ads that carry only the provider and
// ad unit they were loaded for. NoAdAvailable is what AdManager hands out when it has none.
package com.appvestor.adssdk.ads.model.ads

abstract class AdModel

abstract class NativeAdModel(val provider: String, val adUnit: String) : AdModel() {
    /** Set by AdManager.destroyAd. */
    var isDestroyed = false
}

class ApplovinNativeAdModel(adUnit: String) : NativeAdModel("applovin", adUnit)

class GamNativeAdModel(adUnit: String) : NativeAdModel("gam", adUnit)

class AdMobNativeAdModel(adUnit: String) : NativeAdModel("admob", adUnit)

class ApplovinBannerAdModel(val adUnit: String) : AdModel()

class GamBannerAdModel(val adUnit: String) : AdModel()

class AdMobBannerAdModel(val adUnit: String) : AdModel()

class NoAdAvailable(val message: String, val time: Long) : AdModel()

/** The layout AdManager.renderAd draws a native ad in. */
object Banner
