// Stand-in for com.calldorado.CalldoradoApplication, the SDK's instance for the app (each
// Application object gets its own). It keeps what the Calldorado
// stand-ins record, and the ad configs AdSettingsProvider reads: C().d() the app's ad settings and
// C().g() the ad config Calldorado's server would send (none here: defaults until written), in
// SharedPreferences "cdo_ad_settings" and "cdo_remote_ad_config". A blank string or an absent enum
// means unset.
package com.calldorado

import android.content.Context
import android.content.SharedPreferences
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.calldorado.ad.AdZoneList
import unnamed.AdProviderType
import unnamed.LoadMode
import unnamed.PreloadState
import java.util.Collections

class CalldoradoApplication private constructor(val context: Context) {
    val stats: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val adRevenueLogs: MutableList<AdRevenuePaidLog> = Collections.synchronizedList(mutableListOf())
    val cleanerOutcomes: MutableList<Boolean> = Collections.synchronizedList(mutableListOf())
    val colors: MutableMap<Calldorado.ColorElement, Int> = Collections.synchronizedMap(mutableMapOf())

    @Volatile
    var colorsApplied = false

    @Volatile
    var dataSaleAllowed: Boolean? = null

    /** The ad zones downloaded from Calldorado's server: none here (null). */
    @Volatile
    var adZones: AdZoneList? = null

    private val configs = Configs(context)

    fun C(): Configs = configs

    class Configs internal constructor(context: Context) {
        private val settings = AdSettings(context.getSharedPreferences("cdo_ad_settings", Context.MODE_PRIVATE))
        private val remote = RemoteAdConfig(context.getSharedPreferences("cdo_remote_ad_config", Context.MODE_PRIVATE))

        fun d(): AdSettings = settings

        fun g(): RemoteAdConfig = remote
    }

    companion object {
        private var current: CalldoradoApplication? = null

        @JvmStatic
        @Synchronized
        fun J(context: Context): CalldoradoApplication {
            val app = context.applicationContext ?: context
            return current?.takeIf { it.context === app } ?: CalldoradoApplication(app).also { current = it }
        }
    }
}

/** The ad settings the app may override (C0 marks them customised). */
class AdSettings internal constructor(private val prefs: SharedPreferences) {
    private fun str(key: String) = prefs.getString(key, "") ?: ""
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    private inline fun <reified E : Enum<E>> enumOf(key: String): E? =
        prefs.getString(key, null)?.takeIf { it.isNotBlank() }?.let { enumValueOf<E>(it) }

    fun e0() = str("ad_zone_id")
    fun T() = str("default_ad_unit")
    fun c() = prefs.getBoolean("ads_enabled", true)
    fun s() = prefs.getBoolean("banner_enabled", true)
    fun h0() = O() == LoadMode.SEQUENTIAL
    fun O(): LoadMode? = enumOf<LoadMode>("load_mode")
    fun O0(): PreloadState? = enumOf<PreloadState>("preload_state")
    fun H() = str("applovin_key")
    fun v0() = str("gam_mrec_key")
    fun m() = str("admob_key")
    fun z() = prefs.getBoolean("fill_enabled", true)
    fun t0() = str("gam_native_key")
    fun X() = str("admob_profile_key")
    fun g() = str("applovin_profile_key")
    fun l(): AdProviderType? = enumOf<AdProviderType>("primary_type")
    fun W(): AdProviderType? = enumOf<AdProviderType>("secondary_type")

    fun C0(customised: Boolean) = put("customised", customised)
    fun V(fill: Boolean) = put("fill_enabled", fill)
    fun J(fill: Boolean) = put("admob_fill_enabled", fill)
    fun Q(fill: Boolean) = put("applovin_fill_enabled", fill)
    fun Q0(preload: Boolean) = put("preload_flag", preload)
    fun P0(key: String) = put("gam_key", key)
    fun U(key: String) = put("gam_mrec_key", key)
    fun c0(key: String) = put("admob_key", key)
    fun L(key: String) = put("applovin_key", key)
    fun B0(key: String) = put("gam_native_key", key)
    fun n(value: String) = put("fallback_value", value)
    fun f0(adUnit: String) = put("primary_ad_unit", adUnit)
    fun x(adUnit: String) = put("secondary_ad_unit", adUnit)
    fun p0(state: PreloadState?) = put("preload_state", state?.name)
    fun l0(mode: LoadMode?) = put("load_mode", mode?.name)
    fun m0(type: AdProviderType?) = put("primary_type", type?.name)
    fun a0(type: AdProviderType?) = put("secondary_type", type?.name)
}

/** Calldorado's server ad config; defaults: blank keys, parallel loading, preloading on. */
class RemoteAdConfig internal constructor(private val prefs: SharedPreferences) {
    private fun str(key: String) = prefs.getString(key, "") ?: ""

    fun R() = str("zone_id")
    fun G() = str("default_ad_unit")
    fun G0() = prefs.getBoolean("sequential_loading", false)
    fun j() = prefs.getBoolean("preload", true)
    fun e() = str("applovin_key")
    fun b0() = str("admob_key")
}
