/*
 * Tests AdSettingsProvider against two SharedPreferences files, one with locally stored settings
 * and one with the remote ad config, plus the ad zones set on the object returned by
 * CalldoradoApplication.J. Getters take a non-blank stored value first and otherwise fall back to
 * the remote value or to the networks of the "incoming" zone. Setters write the stored file and
 * mark it customised, and resetConfig undoes both. The debug-log test collects a flow fed by
 * preference changes and checks that it stops after cancellation.
 */
package info.myapp.allemailaccess.partners

import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdNetwork
import com.calldorado.ad.AdZone
import com.calldorado.ad.AdZoneList
import info.myapp.allemailaccess.waitFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import unnamed.AdProviderType.*
import unnamed.AdSettingsProvider
import unnamed.AdVariant
import unnamed.LoadMode.PARALLEL
import unnamed.LoadMode.SEQUENTIAL

@RunWith(RobolectricTestRunner::class)
class AdSettingsProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stored = app.getSharedPreferences("cdo_ad_settings", 0)
    private val remote = app.getSharedPreferences("cdo_remote_ad_config", 0)
    /**
     * Built over the same files the test writes directly, so values written by either path are
     * seen by the getters.
     */
    private val provider = AdSettingsProvider(app)

    @Test
    fun gettersPreferTheStoredValuesOverTheRemoteOnes() = with(provider) {
        remote.edit().putString("zone_id", "rz").putString("default_ad_unit", "ru").putString("applovin_key", "ra")
            .putString("admob_key", "rm").putBoolean("sequential_loading", true).putBoolean("preload", false).commit()
        val read = { listOf(getAdZoneId(), getDefaultAdUnit(), getApplovinKey(), getAdMobKey(), getLoadMode(), isPreloadEnabled()) }
        val remoteValues = listOf("rz", "ru", "ra", "rm", SEQUENTIAL, false)
        assertEquals(remoteValues, read())
        // Whitespace-only stored values count as unset, so the remote values still come back.
        stored.edit().putString("ad_zone_id", " ").putString("default_ad_unit", " ").commit()
        setApplovinKey(" ")
        setAdMobKey(" ")
        assertEquals(remoteValues, read())
        stored.edit().putString("ad_zone_id", "z").putString("default_ad_unit", "u").commit()
        setApplovinKey("a")
        setAdMobKey("m")
        setLoadMode(PARALLEL)
        setPreloadEnabled(true)
        assertEquals(listOf("z", "u", "a", "m", PARALLEL, true), read())
        resetConfig()
        // Only the last four values are compared with the remote ones after the reset.
        assertEquals(remoteValues.drop(2), read().drop(2))
        remote.edit().putBoolean("preload", true).commit()
        // Storing false overrides a remote true, so for booleans any stored value wins, not only a
        // true one.
        setPreloadEnabled(false)
        assertFalse(isPreloadEnabled())
    }

    @Test
    fun keysAndTypesFallBackToTheIncomingZonesProfiles() = with(provider) {
        val read = { listOf(getGamMrecKey(), getGamNativeKey(), getAdMobProfileKey(), getApplovinProfileKey(),
            resolveProviderType(AdVariant.PRIMARY), resolveProviderType(AdVariant.SECONDARY)) }
        fun zone(vararg networks: Triple<String, String, String>): List<Any?> {
            // Each call replaces all zones with one incoming zone, so results never mix networks
            // from earlier calls.
            CalldoradoApplication.J(app).adZones = AdZoneList(mapOf("incoming" to AdZone(networks.map { AdNetwork(it.first, it.second, it.third) })))
            return read()
        }
        // With no zones, every key is null and both variants resolve to Null.
        assertEquals(listOf(null, null, null, null, Null, Null), read())
        // A single dfp native network sets the primary type while the keys stay null, so keys and
        // types fall back separately.
        assertEquals(listOf(null, null, null, null, GAM_NATIVE, Null), zone(Triple("dfp", "NATIVE", "gn")))
        // With four networks, dfp medium rectangle gives the mrec key, dfp native the native key
        // and admob and applovin_bidding the profile keys; primary resolves to APPLOVIN_NATIVE and
        // secondary to GAM_MREC.
        assertEquals(listOf("gm", "gn", "am", "al", APPLOVIN_NATIVE, GAM_MREC), zone(Triple("applovin_bidding", "NATIVE", "al"),
            Triple("dfp", "MEDIUM_RECTANGLE", "gm"), Triple("dfp", "NATIVE", "gn"), Triple("admob", "NATIVE", "am")))
        // Here missing keys read as empty strings, whereas with no zones or a single network they
        // read as null; a dfp banner counts as neither mrec nor native.
        assertEquals(listOf("", "", "am", "", AdMob, Null), zone(Triple("admob", "NATIVE", "am"), Triple("dfp", "BANNER", "gb")))
        // An unknown network resolves to Null and is not skipped, so the dfp native behind it
        // becomes the secondary type, not the primary.
        assertEquals(listOf(Null, GAM_NATIVE), zone(Triple("other", "NATIVE", "o"), Triple("dfp", "NATIVE", "gn")).drop(4))
        setGamMrecKey("k1")
        setGamNativeKey("k2")
        stored.edit().putString("admob_profile_key", "k3").putString("applovin_profile_key", "k4").commit()
        setPrimaryType(GAM_MREC)
        setSecondaryType(AdMob)
        // The zone from the previous call is still set, so stored keys and types override what it
        // supplies.
        assertEquals(listOf("k1", "k2", "k3", "k4", GAM_MREC, AdMob), read())
    }

    @Test
    fun setterStoresAndMarksTheConfigCustomAndResetRestoresTheUnsetValue() {
        provider.setGamKey("x")
        // stored.all exposes the raw value, which tells a stored empty string apart from an absent
        // key.
        assertEquals("x", stored.all["gam_key"])
        assertTrue(stored.getBoolean("customised", false))
        provider.resetConfig()
        assertFalse(stored.getBoolean("customised", true))
        // Reset writes an empty string back rather than removing the key.
        assertEquals("", stored.all["gam_key"])
    }

    @Test
    fun debugLogEmitsTheStoredLogThenEachChange() {
        val debug = app.getSharedPreferences("cdo_config_debug", 0)
        val log = { text: String -> debug.edit().putString("adSdkDebugLog", text).commit() }
        log("first")
        val seen = mutableListOf<String>()
        // Unconfined runs the collector inline until it first suspends, so it is already
        // collecting before the next writes.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { provider.observeDebugLog().collect { seen += it } }
        // A change to another key emits nothing, as the expected list shows.
        debug.edit().putString("other", "o").commit()
        log("a")
        log("b")
        assertTrue(waitFor { seen == listOf("first", "a", "b") })
        job.cancel()
        log("c")
        waitFor { true }
        assertEquals(listOf("first", "a", "b"), seen)
    }
}
