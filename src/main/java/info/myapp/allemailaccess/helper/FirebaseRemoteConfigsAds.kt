/*
 * Builds the ad SDK's AdManagerConfig from a JSON string held in Firebase Remote Config. getConfig
 * reads the string under one key, Gson maps it onto DefaultConfig, and a private extension copies
 * those fields into the SDK's provider, backfill and loading settings. If reading or parsing
 * throws, a DefaultConfig made with its no-argument constructor is converted instead.
 */
package info.myapp.allemailaccess.helper

import android.util.Log
import com.appvestor.adssdk.ads.model.ads.ADMOB_NATIVE
import com.appvestor.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.appvestor.adssdk.ads.model.ads.GAM_NATIVE
import com.appvestor.adssdk.ads.model.ads.Parallel
import com.appvestor.adssdk.ads.model.ads.Sequential
import com.appvestor.adssdk.ads.model.config.AdManagerConfig
import com.appvestor.adssdk.ads.model.config.BackFillDelayConfig
import com.appvestor.adssdk.ads.model.config.providers.AdMobConfig
import com.appvestor.adssdk.ads.model.config.providers.ApplovinConfig
import com.appvestor.adssdk.ads.model.config.providers.GamConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

class FirebaseRemoteConfigsAds private constructor(
    val enabled: Boolean
) {

    companion object {

        /**
         * Remote Config key whose string value is parsed as JSON into DefaultConfig, so that JSON
         * must use DefaultConfig's field names.
         */
        private const val FIREBASE_ADS_MODULE_CONFIG = "aea_ads_sdk_8_1_7"
        /**
         * Fallback warnings are logged under FirebaseRemoteConfig's simple class name, not this
         * class's.
         */
        private val TAG = FirebaseRemoteConfig::class.java.simpleName

        fun getConfig(): AdManagerConfig {
            return getRemoteAdManagerConfig()
        }

        private fun getRemoteAdManagerConfig(): AdManagerConfig {
            // Any exception from Remote Config access or from Gson, such as malformed JSON, lands
            // in the catch and selects the local default instead of reaching the caller.
            return try {
                val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                val adPartnersString = firebaseRemoteConfig.getValue(FIREBASE_ADS_MODULE_CONFIG).asString()
                Gson().fromJson(adPartnersString, DefaultConfig::class.java).toAdConfig()
            } catch (e: Exception) {
                Log.w(TAG, "Using default config")
                e.printStackTrace()
                DefaultConfig().toAdConfig()
            }
        }

        /**
         * Copies the parsed values into the SDK config, passing null for InMobi, myTarget and the
         * trailing provider arguments. Provider names are lowercased before matching, so "AdMob"
         * gives ADMOB_NATIVE; an unknown name such as "meta" falls back to APPLOVIN_NATIVE for
         * primary and to GAM_NATIVE for secondary.
         */
        private fun DefaultConfig.toAdConfig() = AdManagerConfig(
            preloadAmount = preloadAmount,
            failThreshold = failThreshold,
            backFillDelays = BackFillDelayConfig(
                backFillDelay = backFillDelay,
                initialBackFillDelay = initialBackFillDelay
            ),
            applovin = ApplovinConfig(
                applovinSdkKey,
                applovinNativeAdUnit,
                null
            ),
            gam = GamConfig(
                gamAdUnit,
                null,
                null
            ),
            admob = AdMobConfig(
                adMobNativeAdUnit,
                null
            ),
            inMobi = null,
            myTarget = null,
            startMuted = startMuted,
            enableLogging = enableLogging,
            enablePreloading = preloadingEnabled,
            primary = when (primaryProvider.lowercase()) {
                "applovin" -> APPLOVIN_NATIVE
                "admob" -> ADMOB_NATIVE
                "gam" -> GAM_NATIVE
                else -> APPLOVIN_NATIVE
            },
            secondary = when (secondaryProvider.lowercase()) {
                "applovin" -> APPLOVIN_NATIVE
                "admob" -> ADMOB_NATIVE
                "gam" -> GAM_NATIVE
                else -> GAM_NATIVE
            },
            loadingMode = if (sequentialLoading) {
                Sequential
            } else {
                Parallel
            }
        )

    }
}
