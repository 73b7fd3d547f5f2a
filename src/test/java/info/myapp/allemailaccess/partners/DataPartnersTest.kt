/*
 * Consent is kept in the default SharedPreferences under OptinApi keys, and each partner has its
 * own FirebaseRemoteConfig flag. Each test sets both, calls ThirdParties.startTracking or
 * initTrackers or launches the app, then polls until the partners' running states match what is
 * expected. The flags are reset before and after every test, so a test that turns one off does not
 * leak into the next. State is read back from static and process-wide objects, so tests poll with
 * waitFor and clear the shared stats before reading them.
 */
package info.myapp.allemailaccess.partners

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.AlarmManager
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.calldorado.CalldoradoApplication
import com.calldorado.lookup.DailyInitAppData
import com.calldorado.optin.OptinApi
import com.cellrebel.sdk.workers.TrackingManager
import com.connectivityassistant.sdk.domain.ConnectivityAssistantSdk
import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.ElnezoSDK.Consent
import com.elnezo.cuebiqsdk.ElnezoSDK.RegulationConsentFlow.*
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.helper.DAUAlarmReceiver
import info.myapp.allemailaccess.helper.ThirdParties
import info.myapp.allemailaccess.launchApp
import info.myapp.allemailaccess.utilities.applyPrivacyConsent
import info.myapp.allemailaccess.waitFor
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import kotlin.math.abs

/** Data partners: tracking gates, the daily alarm and its stats, deletion, Elnezo's consent. */
@RunWith(RobolectricTestRunner::class)
class DataPartnersTest {
    private val app = RuntimeEnvironment.getApplication() as AllEmailAccessApplication
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Getters, so each read fetches the current object and the alarms scheduled so far.
     */
    private val calldorado get() = CalldoradoApplication.J(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * Flag keys listed in the same order as the states running checks, so index i names the same
     * partner in both.
     */
    private val keys = listOf("os_enable", "cu_enabled", "cellrebel_enable", "outlogic_enable")
    private val all = listOf(true, true, true, true)
    private val none = listOf(false, false, false, false)

    @Before
    @After
    fun allPartnersEnabled() {
        // Clearing the server values and activating leaves only the defaults that flags sets.
        FirebaseRemoteConfig.serverValues.clear()
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        flags()
    }

    /**
     * Every flag defaults to true except the one named by off; with null, all four are on.
     */
    private fun flags(off: String? = null) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(keys.associateWith { it != off })

    /**
     * commit writes synchronously, so the values are visible to the very next call; the flow is
     * always 0 here and partner consent defaults to given.
     */
    private fun consent(accepted: Boolean, doNotSell: Boolean = false, partners: Boolean = true) = prefs.edit()
        .putBoolean(OptinApi.KEY_ACCEPTED, accepted).putBoolean(OptinApi.KEY_DO_NOT_SELL, doNotSell)
        .putBoolean(OptinApi.KEY_PARTNERS_CONSENT, partners).putInt(OptinApi.KEY_FLOW, 0).commit()

    /** Waits until OpenSignal, Elnezo, CellRebel and Outlogic run as [expected], and stay so. */
    private fun running(expected: List<Boolean>) {
        val now = { listOf(ConnectivityAssistantSdk.c(app), ElnezoSDK.dataCollectionEnabled, TrackingManager.isTracking(app), DailyInitAppData.isRunning(app)) }
        waitFor { now() == expected }
        Thread.sleep(100)
        assertEquals(expected, now())
    }

    private fun adManagerDoNotSell(): Boolean? {
        var doNotSell: Boolean? = null
        // withAdManager may deliver its instance later, so the value is polled; a null result
        // means it never arrived in time.
        app.withAdManager { doNotSell = it.doNotSellMyData }
        waitFor { doNotSell != null }
        return doNotSell
    }

    private fun dailyAlarm(): List<String> {
        // Stats are cleared first, so the returned list holds only what this single receiver run
        // recorded.
        calldorado.stats.clear()
        DAUAlarmReceiver().onReceive(app, Intent(app, DAUAlarmReceiver::class.java))
        return calldorado.stats.toList()
    }

    @Test
    fun acceptingTheOptinStartsEveryPartnerAndTheDailyAlarm() {
        launchApp()
        running(all)
        assertEquals(2, DailyInitAppData.consentFor(app, 2))
        assertEquals(Consent(true, CONSENT_NOTICE, OptinApi.b(app)), ElnezoSDK.consent)
        // Accepting without do-not-sell allows data sale both in the CalldoradoApplication.J
        // object and in the ad manager.
        assertEquals(true, calldorado.dataSaleAllowed)
        assertEquals(false, adManagerDoNotSell())
        val alarm = alarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The first run is scheduled 120 000 ms, two minutes, after start, with 10 s allowed for
        // test delay.
        assertTrue(abs(alarm.triggerAtTime - System.currentTimeMillis() - 120_000) < 10_000)
    }

    @Test
    fun aLaterStartAppliesTheAcceptedOptinAgain() {
        launchApp()
        running(all)
        // A reboot drops the alarm; the server turns CellRebel off, which a fetch activates.
        val operation = alarms.single().operation!!
        app.getSystemService(AlarmManager::class.java).cancel(operation)
        operation.cancel()
        FirebaseRemoteConfig.serverValues["cellrebel_enable"] = "false"
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        launchApp()
        // Only the third state, for the cellrebel flag, turns false; the other three stay on after
        // the relaunch.
        running(listOf(true, true, false, true))
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.single().interval)
    }

    @Test
    fun eachGateStartsOrStopsItsPartner() {
        consent(accepted = true)
        // Turning off one flag at a time stops exactly the partner at that index and leaves the
        // other three running.
        keys.forEachIndexed { i, key ->
            flags(off = key)
            ThirdParties.startTracking(app)
            running(List(4) { it != i })
        }
        flags()
        consent(accepted = true, doNotSell = true)
        // Do-not-sell stops every partner even with all flags on, and applyPrivacyConsent also
        // passes it on to the CalldoradoApplication.J object and the ad manager.
        applyPrivacyConsent(app)
        running(none)
        assertEquals(false, calldorado.dataSaleAllowed)
        assertEquals(true, adManagerDoNotSell())
        consent(accepted = true)
        ThirdParties.startTracking(app)
        running(all)
        // Withdrawing acceptance stops all four again.
        consent(accepted = false)
        ThirdParties.startTracking(app)
        running(none)
    }

    @Test
    fun dailyAlarmSendsTheStatsOfEachOpenGateAndThenWaitsADay() {
        // With location granted, each partner adds a location stat.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        consent(accepted = true)
        ThirdParties.startTracking(app)
        val firstRun = alarms.single().triggerAtTime
        // One app-level stat, then for each partner in flag order its init, location and consent
        // stats.
        assertEquals(listOf("daily_init_app_data") + listOf("os", "cu", "cellrebel", "outlogic")
            .flatMap { listOf("daily_init_data_partner_$it", "dau_${it}_location", "dau_${it}_consent") }, dailyAlarm())
        // A second start keeps the existing alarm time rather than rescheduling it.
        ThirdParties.startTracking(app)
        assertEquals(listOf(firstRun), alarms.map { it.triggerAtTime })

        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION)
        flags(off = "cu_enabled")
        consent(accepted = true, partners = false)
        // With location denied and partner consent off, the location and consent stats disappear,
        // and the partner with the disabled cu flag sends nothing.
        assertEquals(listOf("daily_init_app_data") + listOf("os", "cellrebel", "outlogic").map { "daily_init_data_partner_$it" }, dailyAlarm())
        consent(accepted = true, doNotSell = true)
        // Do-not-sell, like missing acceptance below, leaves only the app-level stat.
        assertEquals(listOf("daily_init_app_data"), dailyAlarm())
        consent(accepted = false)
        assertEquals(listOf("daily_init_app_data"), dailyAlarm())

        val operation = alarms.single().operation!!
        app.getSystemService(AlarmManager::class.java).cancel(operation)
        operation.cancel()
        ThirdParties.startTracking(app)
        // With the receiver already run, the next start schedules the alarm a full day ahead
        // instead of the two minutes seen on a first start.
        assertTrue(abs(alarms.single().triggerAtTime - System.currentTimeMillis() - AlarmManager.INTERVAL_DAY) < 10_000)
    }

    @Test
    fun cleanerBroadcastDeletesEachPartnersDataAndReportsWhetherAllSucceeded() {
        // LocalBroadcastManager is a process-wide singleton holding the first test's app: start afresh.
        ReflectionHelpers.setStaticField(LocalBroadcastManager::class.java, "mInstance", null)
        // onCreate runs again so the app's setup uses the new LocalBroadcastManager instance.
        app.onCreate()
        consent(accepted = true)
        ThirdParties.startTracking(app)
        running(all)
        val outcomes = calldorado.cleanerOutcomes
        val withdrawn = Consent(false, SETTINGS, "All Email Access")
        fun clean() {
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("CLEANER_CLASS_SET_IT_ACTION"))
            // Each broadcast adds exactly one outcome, so waiting for the count to grow by one
            // ties that outcome to this broadcast.
            val n = outcomes.size
            assertTrue(waitFor { outcomes.size == n + 1 })
        }
        clean()
        assertEquals(listOf(false, false), listOf(ConnectivityAssistantSdk.c(app), TrackingManager.isTracking(app)))
        assertEquals(listOf(1, 1), listOf(2, 3).map { DailyInitAppData.consentFor(app, it) })
        // Deletion withdraws Elnezo's consent and records it with the SETTINGS flow.
        assertEquals(withdrawn, ElnezoSDK.consent)

        // The first deletion reports true; each deletion after these preference clears reports
        // false.
        app.getSharedPreferences("connectivity_assistant_standin", 0).edit().clear().commit()
        ThirdParties.startTracking(app)
        clean()
        // The consent stays withdrawn even after startTracking runs again.
        assertEquals(withdrawn, ElnezoSDK.consent)
        ThirdParties.initTrackers(app)
        app.getSharedPreferences("cellrebel_standin", 0).edit().clear().commit()
        clean()
        assertEquals(listOf(true, false, false), outcomes)
    }

    @Test
    fun elnezoGetsTheStoredConsentWithItsFlowAndText() {
        // Stored flows 1, 2 and 7 map to Elnezo's flows and texts: 1 to the expansion notice with
        // OptinApi.a, 2 to settings with a fixed text, 7 to the consent notice with OptinApi.b.
        val flows = mapOf(1 to (EXPANSION_NOTICE to OptinApi.a(app)),
            2 to (SETTINGS to "Social media"), 7 to (CONSENT_NOTICE to OptinApi.b(app)))
        flows.forEach { (flow, expected) ->
            val (elnezoFlow, text) = expected
            prefs.edit().putBoolean(OptinApi.KEY_ACCEPTED, false).putInt(OptinApi.KEY_FLOW, flow).commit()
            ThirdParties.startTracking(app)
            assertEquals(Consent(false, elnezoFlow, text), ElnezoSDK.consent)
            // initTrackers sends the same flow and text again, and after acceptance changes only
            // the accepted flag differs.
            ThirdParties.initTrackers(app)
            assertEquals(Consent(false, elnezoFlow, text), ElnezoSDK.consent)
            prefs.edit().putBoolean(OptinApi.KEY_ACCEPTED, true).commit()
            ThirdParties.initTrackers(app)
            assertEquals(Consent(true, elnezoFlow, text), ElnezoSDK.consent)
        }
        // UpdateServerInit tells the server of the consent before the advertising-id state it decides.
        consent(accepted = false)
        ThirdParties.startTracking(app)
        // Entries already sent are counted so that only what the accepted start sends is compared.
        val sent = ElnezoSDK.sentToServer.size
        consent(accepted = true)
        ThirdParties.startTracking(app)
        assertEquals(listOf("location_status" to true, "regulation_consent" to Consent(true, CONSENT_NOTICE, OptinApi.b(app)),
            "gaid_shared" to true), ElnezoSDK.sentToServer.drop(sent))
    }
}
