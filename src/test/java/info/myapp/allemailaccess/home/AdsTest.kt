/*
 * Checks native ads and their config under Robolectric. It covers ads bound on the home list and
 * calendar screens from one shared ad manager, building that manager from the remote ads config,
 * parsing that config with fallbacks, and logging ad revenue as a Firebase ad_impression event.
 * Remote values go into FirebaseRemoteConfig.serverValues, a map this test writes and clears after
 * each test. Logged analytics events are read back from FirebaseAnalytics.getInstance(app).events.
 */
package info.myapp.allemailaccess.home

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.appvestor.adssdk.ads.manager.AdManager
import com.appvestor.adssdk.ads.model.AdManagerCallbacks
import com.appvestor.adssdk.ads.model.ads.ADMOB_NATIVE
import com.appvestor.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.appvestor.adssdk.ads.model.ads.GAM_NATIVE
import com.appvestor.adssdk.ads.model.ads.GamNativeAdModel
import com.appvestor.adssdk.ads.model.ads.Parallel
import com.appvestor.adssdk.ads.model.ads.Sequential
import com.appvestor.adssdk.ads.model.config.AdManagerConfig
import com.appvestor.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdData
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.appvestor.adssdk.ads.model.logs.adshown.GamAdLog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.data.repositories.remoteconfig.RemoteConfigRepositoryImpl
import info.myapp.allemailaccess.helper.FirebaseRemoteConfigsAds
import info.myapp.allemailaccess.launchApp
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication() as AllEmailAccessApplication
    /**
     * Shared across tests; clearServer empties it after each one, so one test's ads JSON never
     * reaches the next.
     */
    private val server = FirebaseRemoteConfig.serverValues
    /**
     * The remote config key whose JSON value holds the ads config.
     */
    private val adsKey = "aea_ads_sdk_8_1_7"

    @After
    fun clearServer() = server.clear()

    /**
     * Turns the event params into a map, so all keys and values compare in one assert.
     */
    private fun Bundle.asMap() = keySet().associateWith { get(it) }

    /**
     * Shown means exactly one view in the ad container with the placeholder hidden; a null view,
     * such as a row not laid out yet, counts as not shown.
     */
    private fun adShown(adView: View?) = adView != null &&
        adView.findViewById<ViewGroup>(R.id.ad_container).childCount == 1 &&
        adView.findViewById<View>(R.id.ad_placeholder).visibility == View.GONE

    @Test
    fun homeAndCalendarBindANativeAdOnceTheAdListArrivesAndLogTheImpression() {
        // Three providers, saved as the picker saves them, give home a second ad slot.
        GlobalContext.get().get<EmailProvidersRepository>().saveSelectedProviderIds(listOf(0, 1, 7))
        // The providers are saved through the repository from Koin before launch, so home is built
        // with them.
        val main = launchApp()
        val list = main.findViewById<RecyclerView>(R.id.home_list)
        assertTrue(waitFor { adShown(list.findViewHolderForAdapterPosition(0)?.itemView) })
        // Exactly one impression is logged for the first bound ad, with these four params.
        val impressions = FirebaseAnalytics.getInstance(app).events.filter { it.name == "ad_impression" }
        assertEquals(
            listOf(mapOf("ad_platform" to "appLovin", "ad_source" to "AppLovin", "ad_format" to "NATIVE", "ad_unit_name" to "YOUR_APPLOVIN_NATIVE_AD_UNIT")),
            impressions.map { it.params!!.asMap() }
        )

        // Home took the preloaded ad: the second slot shows its placeholder until the ad list
        // brings the backfilled ad; the calendar then binds the next one.
        list.scrollToPosition(6)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        // Before the looper clock moves, the second slot still shows its placeholder; after 2 s of
        // clock it must bind an ad.
        assertFalse(adShown(list.findViewHolderForAdapterPosition(4)!!.itemView))
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(waitFor { adShown(list.findViewHolderForAdapterPosition(4)?.itemView) })
        main.findViewById<View>(R.id.nav_calendar).performClick()
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(waitFor { adShown(main.findViewById(R.id.ad_view)) })

        // An ad that can't be drawn (renderAd gives null) leaves the day list's slot empty.
        looper.idleFor(Duration.ofSeconds(2))
        // Destroys every ad in the manager's list, so the day list's slot gets nothing to draw and
        // its container must stay empty.
        app.withAdManager { manager -> manager.adList.value!!.forEach(manager::destroyAd) }
        main.findViewById<View>(R.id.mode_button).performClick()
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(0, main.findViewById<View>(R.id.ad_view).findViewById<ViewGroup>(R.id.ad_container).childCount)
    }

    @Test
    fun oneAdManagerIsBuiltFromTheRemoteAdsConfig() {
        // A preload amount of 2 with GAM as primary and a GAM unit.
        server[adsKey] = """{"preloadAmount":2,"primaryProvider":"GAM","gamAdUnit":"gam-unit"}"""
        val managers = arrayOfNulls<AdManager>(3)
        // Callers waiting before the manager exists and a caller after it is built must all
        // receive the same instance.
        app.startAdManager { managers[0] = it }
        app.withAdManager { managers[1] = it }
        assertTrue(waitFor { managers[0] != null && managers[1] != null })
        app.withAdManager { managers[2] = it }
        assertSame(managers[0], managers[1])
        assertSame(managers[0], managers[2])
        val ads = managers[0]!!.adList.value!!
        // Two preloaded ads, each a GAM native ad with the configured unit.
        assertEquals(listOf("gam-unit", "gam-unit"), ads.map { (it as GamNativeAdModel).adUnit })
    }

    /**
     * Resets the server values, sets the JSON when one is given, fetches through the repository
     * and returns the parsed config. A null json leaves the key unset, so defaults apply.
     */
    private fun config(json: String?): AdManagerConfig {
        server.clear()
        json?.let { server[adsKey] = it }
        runBlocking { RemoteConfigRepositoryImpl().fetchRemoteConfig() }
        return FirebaseRemoteConfigsAds.getConfig()
    }

    @Test
    fun adsConfigFallsBackToDefaultsAndMapsProviderNames() {
        val defaults = config(null)
        assertEquals(listOf(1, APPLOVIN_NATIVE, GAM_NATIVE, Parallel, "YOUR_APPLOVIN_NATIVE_AD_UNIT"),
            defaults.run { listOf(preloadAmount, primary, secondary, loadingMode, applovin?.nativeAdUnit) })
        // Malformed JSON, and a reset of remote config, both give exactly the default config.
        assertEquals(defaults, config("{not json"))
        FirebaseRemoteConfig.getInstance().reset()
        assertEquals(defaults, FirebaseRemoteConfigsAds.getConfig())

        val named = config("""{"primaryProvider":"AdMob","secondaryProvider":"AppLovin","sequentialLoading":true,"preloadAmount":3}""")
        assertEquals(listOf(3, ADMOB_NATIVE, APPLOVIN_NATIVE, Sequential), named.run { listOf(preloadAmount, primary, secondary, loadingMode) })
        // Provider names match regardless of case. Unknown names such as "admob2" and "x" fall
        // back to the default primary and secondary.
        assertEquals(GAM_NATIVE to ADMOB_NATIVE, config("""{"primaryProvider":"gam","secondaryProvider":"ADMOB"}""").run { primary to secondary })
        assertEquals(APPLOVIN_NATIVE to GAM_NATIVE, config("""{"primaryProvider":"admob2","secondaryProvider":"x"}""").run { primary to secondary })
    }

    @Test
    fun adRevenueIsLoggedAsAdImpressionPerProvider() {
        // Reads the app's private callbacks field by reflection, to call onAdRevenuePaid directly.
        val callbacks = AllEmailAccessApplication::class.java.getDeclaredField("adManagerCallback")
            .apply { isAccessible = true }.get(app) as AdManagerCallbacks
        // Sends the log and returns the params of the last analytics event, which must be
        // ad_impression.
        fun logged(log: AdRevenuePaidLog): Map<String, Any?> {
            callbacks.onAdRevenuePaid(log)
            val event = FirebaseAnalytics.getInstance(app).events.last()
            assertEquals("ad_impression", event.name)
            return event.params!!.asMap()
        }

        // An AppLovin log carries value and currency, and the network name "Google AdMob Bidding"
        // becomes ad_source "admob".
        assertEquals(
            mapOf("ad_platform" to "appLovin", "ad_source" to "admob", "ad_format" to "NATIVE", "ad_unit_name" to "u1", "value" to 0.25, "currency" to "USD"),
            logged(ApplovinAdLog(ApplovinAdData(0.25, "Google AdMob Bidding"), "u1", "NATIVE"))
        )
        // A GAM log with a null format gives an empty format and no value or currency keys.
        assertEquals(
            mapOf("ad_platform" to "Google Ad Manager", "ad_source" to "GAM", "ad_format" to "", "ad_unit_name" to "u2"),
            logged(GamAdLog("u2", null))
        )
        // For an AdMobAdLog the expected event has source "unknown", an empty format and an empty
        // unit name.
        assertEquals(
            mapOf("ad_platform" to "Google Ad Manager", "ad_source" to "unknown", "ad_format" to "", "ad_unit_name" to ""),
            logged(AdMobAdLog("u3", "NATIVE"))
        )
    }
}
