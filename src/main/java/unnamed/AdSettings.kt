/*
 * Declares the ad settings contract along with the enums its methods take or return. LoadMode
 * chooses sequential or parallel loading, AdProviderType names the providers including a Null
 * choice, and AdVariant picks primary or secondary.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

/** Read and change the ad SDK's settings: custom values stored on the device over remote ones. */
interface AdSettings {
    fun getAdZoneId(): String
    fun getDefaultAdUnit(): String
    fun isAdsEnabled(): Boolean
    fun isBannerEnabled(): Boolean
    fun isSeqLoadingEnabled(): Boolean
    fun getLoadMode(): LoadMode
    fun isPreloadEnabled(): Boolean
    fun getApplovinKey(): String
    /**
     * Nullable, unlike the AdMob and Applovin keys, so callers must handle a missing key.
     */
    fun getGamMrecKey(): String?
    fun getAdMobKey(): String
    fun isSdkFillEnabled(): Boolean
    fun getGamNativeKey(): String?
    fun getAdMobProfileKey(): String?
    fun getApplovinProfileKey(): String?
    fun setFillEnabled(shouldFill: Boolean)
    fun setAdMobFillEnabled(shouldFill: Boolean)
    fun setApplovinFillEnabled(shouldFill: Boolean)
    fun setPreloadFlag(preload: Boolean)
    fun setGamKey(gamKey: String)
    fun setGamMrecKey(gamMrecKey: String)
    fun setAdMobKey(adMobKey: String)
    fun setApplovinKey(applovinKey: String)
    fun setPreloadEnabled(isPreloadEnabled: Boolean)
    fun setLoadMode(type: LoadMode)
    fun setGamNativeKey(gamNativeKey: String)
    fun setPrimaryType(type: AdProviderType)
    fun getAdProviderTypes(): List<AdProviderType>
    fun getLoadModes(): List<LoadMode>
    fun setSecondaryType(type: AdProviderType)
    fun setFallbackValue(fallbackValue: String)
    fun resetConfig()
    /**
     * Maps a primary or secondary variant to the provider type in effect for it.
     */
    fun resolveProviderType(variant: AdVariant): AdProviderType
    fun setPrimaryAdUnit(adUnitId: String)
    fun setSecondaryAdUnit(adUnitId: String)
    /**
     * Returns a Flow, so log text arrives as it is produced for as long as the caller collects.
     */
    fun observeDebugLog(): Flow<String>
}

enum class LoadMode { SEQUENTIAL, PARALLEL }

enum class PreloadState { ENABLED, DISABLED }

/**
 * Null is an enum constant, not Kotlin null, so it can be stored and compared like the other
 * constants.
 */
enum class AdProviderType { APPLOVIN_NATIVE, GAM_NATIVE, GAM_MREC, AdMob, Null }

enum class AdVariant { PRIMARY, SECONDARY }
