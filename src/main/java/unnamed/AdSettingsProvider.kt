/*
 * Serves the ad configuration behind AdSettings, preferring values stored in `settings` and
 * otherwise falling back to `remoteConfig` or to the ad networks listed for the incoming profile
 * in an AdContainer. Getters for keys and modes treat a blank string or a null enum as unset. Each
 * setter writes its value and also calls `settings.C0(true)`. `resetConfig` calls `C0(false)` and
 * writes default values back. `observeDebugLog` turns a separate SharedPreferences entry into a
 * Flow.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdContainer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

/**
 * Provides access to ad settings and configurations
 * Consolidates SharedPreferences and remote config access
 */
class AdSettingsProvider(val context: Context) : AdSettings {

    /**
     * `settings` and `remoteConfig` come from the same `J(context).C()` chain, and every getter
     * consults `settings` first.
     */
    private val settings = CalldoradoApplication.J(context).C().d()
    private val remoteConfig = CalldoradoApplication.J(context).C().g()
    /**
     * This profile name is the lookup key for every fallback into `adContainer` below.
     */
    private val incomingProfileName = com.calldorado.ad.WPf.l(com.calldorado.ad._Pb.h78.INCOMING)
    private val adContainer = AdContainer(context)
    // Settings getters
    override fun getAdZoneId(): String {
        // A blank custom value counts as unset, so "   " falls through to `remoteConfig.R()`
        // converted with `toString()`.
        val custom = settings.e0()
        return if (custom.isNotBlank()) custom else remoteConfig.R().toString()
    }

    override fun getDefaultAdUnit(): String {
        val custom = settings.T()
        return if (custom.isNotBlank()) custom else remoteConfig.G().toString()
    }

    override fun isAdsEnabled(): Boolean = settings.c()
    override fun isBannerEnabled(): Boolean = settings.s()
    override fun isSeqLoadingEnabled(): Boolean = settings.h0()

    override fun getLoadMode(): LoadMode {
        // A stored mode wins. When it is null, `G0()` picks SEQUENTIAL if true and PARALLEL
        // otherwise.
        return settings.O() ?: if (remoteConfig.G0()) LoadMode.SEQUENTIAL else LoadMode.PARALLEL
    }

    override fun isPreloadEnabled(): Boolean {
        // An explicit ENABLED or DISABLED overrides the remote value, and only null defers to
        // `remoteConfig.j()`.
        return when (settings.O0()) {
            PreloadState.ENABLED -> true
            PreloadState.DISABLED -> false
            null -> remoteConfig.j()
        }
    }
    override fun getApplovinKey(): String {
        val custom = settings.H()
        return if (custom.isNotBlank()) custom else remoteConfig.e().toString()
    }
    /**
     * Returns a non-blank stored key as is. Otherwise it returns null when the container chain
     * yields null or the profile lists fewer than two networks. It returns "" when no dfp network
     * has format MEDIUM_RECTANGLE. For example, a profile with a single matching dfp entry still
     * gives null because of the size check.
     */
    override fun getGamMrecKey(): String? {
        val key = settings.v0()

        if (key.isNotBlank()) {
            return key
        }

        // Fallback: look the key up in the incoming zone's ad profiles
        return adContainer.c()
            ?.c(incomingProfileName)
            ?.g()
            ?.takeIf { it.size >= 2 }
            ?.let { adNetworks ->
                adNetworks.firstOrNull { it.A().startsWith("dfp") && it.E() == "MEDIUM_RECTANGLE" }?.v() ?: ""
            }
    }
    override fun getAdMobKey(): String {
        val custom = settings.m()
        return if (custom.isNotBlank()) custom else remoteConfig.b0().toString()
    }

    override fun isSdkFillEnabled(): Boolean = settings.z()
    /**
     * Uses the same fallback rules as `getGamMrecKey`, including null for fewer than two networks
     * and "" for no match, but it matches format NATIVE.
     */
    override fun getGamNativeKey(): String? {
        val key = settings.t0()

        if (key.isNotBlank()) {
            return key
        }

        // Fallback: look the key up in the incoming zone's ad profiles
        return adContainer.c()
            ?.c(incomingProfileName)
            ?.g()
            ?.takeIf { it.size >= 2 }
            ?.let { adNetworks ->
                adNetworks.firstOrNull { it.A().startsWith("dfp") && it.E() == "NATIVE" }?.v() ?: ""
            }

    }
    /**
     * Only the "admob" prefix is checked, with no format test, so the first admob network of any
     * format supplies the key.
     */
    override fun getAdMobProfileKey(): String? {
        val key = settings.X()

        if (key.isNotBlank()) {
            return key
        }

        // Fallback: look the key up in the incoming zone's ad profiles
        return adContainer.c()
            ?.c(incomingProfileName)
            ?.g()
            ?.takeIf { it.size >= 2 }
            ?.let { adNetworks ->
                adNetworks.firstOrNull { it.A().startsWith("admob") }?.v() ?: ""
            }
    }
    /**
     * Mirrors `getAdMobProfileKey`, returning the first network whose name starts with "applovin".
     */
    override fun getApplovinProfileKey(): String? {
        val key = settings.g()

        if (key.isNotBlank()) {
            return key
        }

        // Fallback: look the key up in the incoming zone's ad profiles
        return adContainer.c()
            ?.c(incomingProfileName)
            ?.g()
            ?.takeIf { it.size >= 2 }
            ?.let { adNetworks ->
                adNetworks.firstOrNull { it.A().startsWith("applovin") }?.v() ?: ""
            }
    }

    // Settings mutations
    override fun setFillEnabled(shouldFill: Boolean) {
        // Every mutation pairs its write with `C0(true)`. The key setters below make that call
        // before the write and the others after it, but each one does both in the same call.
        settings.V(shouldFill)
        settings.C0(true)
    }

    override fun setAdMobFillEnabled(shouldFill: Boolean) {
        settings.J(shouldFill)
        settings.C0(true)
    }

    override fun setApplovinFillEnabled(shouldFill: Boolean) {
        settings.Q(shouldFill)
        settings.C0(true)
    }

    override fun setPreloadFlag(preload: Boolean) {
        settings.Q0(preload)
        settings.C0(true)
    }

    override fun setGamKey(gamKey: String) {
        settings.C0(true)
        settings.P0(gamKey)
    }
    override fun setGamMrecKey(gamMrecKey: String) {
        settings.C0(true)
        settings.U(gamMrecKey)
    }

    override fun setAdMobKey(adMobKey: String) {
        settings.C0(true)
        settings.c0(adMobKey)
    }

    override fun setApplovinKey(applovinKey: String) {
        settings.C0(true)
        settings.L(applovinKey)
    }

    override fun setPreloadEnabled(isPreloadEnabled: Boolean) {
        settings.p0(
            if(isPreloadEnabled) PreloadState.ENABLED
            else PreloadState.DISABLED
        )
        settings.C0(true)
    }

    override fun setLoadMode(type: LoadMode) {
        settings.l0(type)
        settings.C0(true)
    }

    override fun setGamNativeKey(gamNativeKey: String){
        settings.B0(gamNativeKey)
        settings.C0(true)
    }

    override fun setPrimaryType(type: AdProviderType) {
        settings.m0(type)
        settings.C0(true)
    }

    override fun getAdProviderTypes(): List< AdProviderType > {
        // Returns a new list of all enum constants in declaration order, independent of any stored
        // setting.
        return AdProviderType.entries.toList()
    }

    override fun getLoadModes(): List< LoadMode > {
        return LoadMode.entries.toList()
    }

    override fun setSecondaryType(type: AdProviderType) {
        settings.a0(type)
        settings.C0(true)
    }

    override fun setFallbackValue(fallbackValue: String) {
        settings.n(fallbackValue)
        settings.C0(true)
    }

    /**
     * Writes `C0(false)`, sets the four boolean flags back to true, blanks every key and ad unit
     * string, and nulls the enum choices. After this, the getters fall back to remote config and
     * profile lookups.
     */
    override fun resetConfig() {
        settings.C0(false)
        settings.Q0(true)
        settings.V(true)
        settings.Q(true)
        settings.J(true)
        settings.L("")
        settings.P0("")
        settings.U("")
        settings.c0("")
        settings.m0(null)
        settings.a0(null)
        settings.l0(null)
        settings.f0("")
        settings.B0("")
        settings.x("")
        settings.n("")
        settings.p0(null)
    }

    /**
     * A stored type for the variant wins. Otherwise the variant picks a position in the incoming
     * profile's network list, 0 for PRIMARY and 1 for SECONDARY.
     */
    override fun resolveProviderType(variant: AdVariant): AdProviderType {
        val configured = when (variant) {
            AdVariant.PRIMARY -> settings.l()
            AdVariant.SECONDARY -> settings.W()
        }
        if (configured != null) {
            return configured
        }

        val profileIndex = when (variant) {
            AdVariant.PRIMARY -> 0
            AdVariant.SECONDARY -> 1
        }

        // Unlike the key lookups there is no size check here, and `getOrNull` covers short lists.
        // With one network, PRIMARY is classified while SECONDARY gives `AdProviderType.Null`.
        return adContainer.c()
            ?.c(incomingProfileName)
            ?.g()
            ?.getOrNull(profileIndex)
            ?.let {
                when {
                    it.A().startsWith("applovin") -> AdProviderType.APPLOVIN_NATIVE
                    // Any dfp format other than NATIVE or MEDIUM_RECTANGLE maps to Null instead of
                    // falling through to later branches.
                    it.A().startsWith("dfp") -> {
                        if (it.E() == "NATIVE") {
                            AdProviderType.GAM_NATIVE
                        } else if (it.E() == "MEDIUM_RECTANGLE") {
                            AdProviderType.GAM_MREC
                        } else {
                            AdProviderType.Null
                        }

                    }
                    it.A().startsWith("admob") -> AdProviderType.AdMob
                    else -> AdProviderType.Null
                }
            } ?: AdProviderType.Null
    }

    override fun setPrimaryAdUnit(adUnitId: String) {
        settings.f0(adUnitId)
        settings.C0(true)
    }

    override fun setSecondaryAdUnit(adUnitId: String) {
        settings.x(adUnitId)
        settings.C0(true)
    }
    /**
     * Emits the current log once on collection and again on each change to "adSdkDebugLog". The
     * unlimited buffer means `trySend` does not fail because a collector is slow.
     */
    override fun observeDebugLog(): Flow<String> = callbackFlow {
        val prefs = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE)
        // A null from `getString` is emitted as "", so collectors never see null.
        trySend(prefs.getString("adSdkDebugLog", "") ?: "")

        // Re-emit the debug log whenever it changes
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "adSdkDebugLog") {
                trySend(sharedPreferences.getString(key, "") ?: "")
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Keeps the flow open until the collector cancels, then unregisters the listener so it no
        // longer sends to a closed channel.
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.buffer(Channel.UNLIMITED)

}
