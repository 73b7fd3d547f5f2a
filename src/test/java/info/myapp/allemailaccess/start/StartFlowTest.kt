/*
 * Robolectric tests that drive the app's start path: application setup and version upgrade, the
 * remote config flags, the splash screen's choice between the consent form and opening the app,
 * the consent manager's outcomes, and the main screen's state sequence through opt-in, consent and
 * ready. A test sets server-side remote config values in the shared server map and then builds
 * fresh repositories, use cases or activities so that they read the new values. clearServer
 * empties that map after every test. Results are checked in the default shared preferences, the
 * stats collection, the Firebase Analytics instance and the consent preference files. Asynchronous
 * outcomes are checked by asserting that waitFor, given a condition, turns true.
 */
package info.myapp.allemailaccess.start

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.applovin.sdk.AppLovinPrivacySettings
import com.calldorado.CalldoradoApplication
import com.calldorado.inappupdate.InAppUpdateManager
import com.google.android.ump.ConsentInformation
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.iabtcf.encoder.TCStringEncoder
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.data.cmp.usecases.IsConsentRequiredUseCaseImpl
import info.myapp.allemailaccess.data.repositories.preferences.CMPRepositoryImpl
import info.myapp.allemailaccess.data.repositories.remoteconfig.RemoteConfigRepositoryImpl
import info.myapp.allemailaccess.domain.repositories.cmp.AdditionalConsentProvider
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsCmpEnabledUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsHideCMPForUpdatingUsersEnabledUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsShowCMPBeforeOptinEnabledUseCase
import info.myapp.allemailaccess.launchApp
import info.myapp.allemailaccess.presentation.base.cmp.CMPManager
import info.myapp.allemailaccess.presentation.base.cmp.TIME_OUT
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.presentation.main.viewmodel.MainViewModel
import info.myapp.allemailaccess.presentation.main.viewmodel.State as MainState
import info.myapp.allemailaccess.presentation.splash.ui.SplashActivity
import info.myapp.allemailaccess.presentation.splash.usecases.PrepareSplashScreenStateUseCase
import info.myapp.allemailaccess.presentation.splash.viewmodel.State
import info.myapp.allemailaccess.utilities.getVersionCode
import info.myapp.allemailaccess.utilities.handleVersionUpgrade
import info.myapp.allemailaccess.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    /**
     * The cast gives access to the app's own getInstance and withAdManager; a different
     * application class would fail here with a ClassCastException.
     */
    private val app = RuntimeEnvironment.getApplication() as AllEmailAccessApplication
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The tests put values in this map before they build a RemoteConfigRepositoryImpl, and those
     * values change what the new repository reports.
     */
    private val server = FirebaseRemoteConfig.serverValues
    /**
     * This and analytics are getters, so each check reads the live object rather than one captured
     * when the test instance was built.
     */
    private val stats get() = CalldoradoApplication.J(app).stats
    private val analytics get() = FirebaseAnalytics.getInstance(app)

    /**
     * Emptying the map after each test keeps keys set in one test from reaching a repository built
     * in the next.
     */
    @After
    fun clearServer() = server.clear()

    /**
     * A minimal version 2 TC string with only timestamps and a language. Stored under
     * IABTCF_TCString together with IsCMPConsentRequired false, it makes the consent-required
     * check report false.
     */
    private val tcString = TCStringEncoder.newBuilder().version(2).created(Instant.now()).lastUpdated(Instant.now())
        .consentLanguage("EN").encode()

    /**
     * Each call builds a new use case, which reads the flag and TC string from the app's default
     * preferences as they are at that moment.
     */
    private fun consentRequired() = IsConsentRequiredUseCaseImpl(CMPRepositoryImpl(app))

    /**
     * Application setup has already run when the test starts: it must have registered the
     * instance, stored the current version code as last_version and set the colorsApplied and
     * started flags that the first checks read.
     */
    @Test
    fun applicationStartRunsItsWholeChain() {
        assertSame(app, AllEmailAccessApplication.getInstance())
        assertEquals(app.getVersionCode(), prefs.getInt("last_version", 0))
        assertTrue(CalldoradoApplication.J(app).colorsApplied)
        assertTrue(InAppUpdateManager.j.started)

        // A stored version below 1369 resets the remote config once; 1369 and above keep it.
        val config = FirebaseRemoteConfig.getInstance()
        // A default of k=v shows whether handleVersionUpgrade reset the config, because a reset
        // removes the default and k no longer reads as v.
        config.setDefaultsAsync(mapOf("k" to "v"))
        prefs.edit().putInt("last_version", 1369).commit()
        handleVersionUpgrade(app)
        assertEquals("v", config.getString("k"))
        prefs.edit().putInt("last_version", 1368).commit()
        handleVersionUpgrade(app)
        assertEquals("", config.getString("k"))
    }

    /**
     * With an empty server map the defaults apply: the CMP is on, it shows after opt-in and not
     * before, it is not hidden for updating users, and legal URLs are present.
     */
    @Test
    fun remoteConfigReadsDefaultsThenServerValuesOncePerInstance() = runBlocking {
        val repo = RemoteConfigRepositoryImpl()
        assertTrue(repo.isCmpEnabled())
        assertTrue(repo.shouldShowCMPAfterOptin())
        assertFalse(repo.isShowCMPBeforeOptinEnabled())
        assertFalse(repo.isHideCMPForUpdatingUsersEnabled())
        assertEquals("https://example.com/privacy", repo.getLegalUrls()?.privacyPolicy)
        // The fetch ran once: a later reset is not followed by another fetch of this instance.
        FirebaseRemoteConfig.getInstance().reset()
        assertFalse(repo.isCmpEnabled())

        // Setting cmp_show_after_optin to false is what turns on showing the form before opt-in. A
        // legal_urls value of x gives null rather than an error.
        server.putAll(mapOf("cmp_show_after_optin" to "false", "cmp_hide_for_banked_users" to "true", "legal_urls" to "x"))
        // This instance is built after the map is filled, so its single fetch sees these values.
        val before = RemoteConfigRepositoryImpl()
        assertTrue(before.isShowCMPBeforeOptinEnabled())
        assertFalse(before.shouldShowCMPAfterOptin())
        assertTrue(before.isHideCMPForUpdatingUsersEnabled())
        assertNull(before.getLegalUrls())

        // cmp_enabled false overrides the other flags: all three report false even though the
        // server still holds the values that turned them on above.
        server["cmp_enabled"] = "false"
        val disabled = RemoteConfigRepositoryImpl()
        assertFalse(disabled.isShowCMPBeforeOptinEnabled() || disabled.shouldShowCMPAfterOptin() || disabled.isHideCMPForUpdatingUsersEnabled())

        // The callback is awaited rather than checked at once, because it may be invoked after
        // fetchRemoteConfigWithCallback returns.
        var called = false
        disabled.fetchRemoteConfigWithCallback { called = true }
        assertTrue(waitFor { called })
    }

    /**
     * Runs the splash decision for one server setting. The map is reset to exactly these values, a
     * fresh repository reads them, and the use case gets the three flag use cases plus a new
     * consent-required check. update and online are passed straight to prepare.
     */
    private fun prepare(values: Map<String, String>, update: Boolean = false, online: Boolean = true): State {
        server.clear(); server.putAll(values)
        val repo = RemoteConfigRepositoryImpl()
        val useCase = PrepareSplashScreenStateUseCase(
            IsShowCMPBeforeOptinEnabledUseCase(repo), IsHideCMPForUpdatingUsersEnabledUseCase(repo),
            IsCmpEnabledUseCase(repo), consentRequired()
        )
        return runBlocking { useCase.prepare(update, online) }
    }

    @Test
    fun splashStateFollowsItsTable() {
        val before = mapOf("cmp_show_after_optin" to "false")
        val beforeHidden = before + ("cmp_hide_for_banked_users" to "true")
        // Offline, the app opens with true even though these values would show the form before
        // opt-in; online, the next two lines show the form whether or not the user is updating.
        assertEquals(State.OpenApplication(true), prepare(before, online = false))
        assertEquals(State.ShowCMPConsentDialog, prepare(before))
        assertEquals(State.ShowCMPConsentDialog, prepare(before, update = true))
        // Hiding for updating users only counts when update is true; the same values without
        // update still show the form on the next line.
        assertEquals(State.OpenApplication(true), prepare(beforeHidden, update = true))
        assertEquals(State.ShowCMPConsentDialog, prepare(beforeHidden))
        // With defaults the form comes after opt-in, so the splash opens the app with false, while
        // disabling the CMP gives true.
        assertEquals(State.OpenApplication(false), prepare(emptyMap()))
        assertEquals(State.OpenApplication(true), prepare(mapOf("cmp_enabled" to "false")))
        // Consent not required: the flag cleared and a TC string stored.
        prefs.edit().putBoolean("IsCMPConsentRequired", false).putString("IABTCF_TCString", tcString).commit()
        // The same before-opt-in values that showed the form above now open the app.
        assertEquals(State.OpenApplication(true), prepare(before))
    }

    /**
     * Full splash run: with the form set to show before opt-in, the splash must show it, store the
     * consent and then start MainActivity.
     */
    @Test
    fun splashShowsTheConsentFormThenOpensMainActivityWithTheConsent() {
        server["cmp_show_after_optin"] = "false"
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val shadowApp = shadowOf(app)
        var next: android.content.Intent? = null
        // The start is not immediate, so the shadow application is polled until an activity
        // appears.
        assertTrue(waitFor { next = shadowApp.nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue("gam_cmp_show" in stats)
        // The accepted consent must reach three places: the UMP consent status, AppLovin's privacy
        // setting and the ad manager, which is read through withAdManager and awaited.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, ConsentInformation(app).consentStatus)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app))
        var consented: Boolean? = null
        app.withAdManager { consented = it.userConsented }
        assertTrue(waitFor { consented == true })
    }

    /**
     * Records which callback fired: slot 0 for completion (with done when it passes null), slot 1
     * for the failure message, slot 2 for timeout. The array is returned at once and filled later.
     */
    private fun present(activity: Activity): Array<String?> {
        val result = arrayOfNulls<String>(3)
        CMPManager(activity, consentRequired()).presentConsent(false,
            onConsentCompleted = { result[0] = it ?: "done" }, onConsentFailure = { result[1] = it },
            onTimeout = { result[2] = "timeout" })
        return result
    }

    @Test
    fun consentFormMissingFailingTimedOutOrLeft() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Outside the consent region the form is not needed. That outcome goes to
        // onConsentCompleted with the error_consent_not_required text and a consent_error event,
        // not to onConsentFailure.
        app.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(ConsentInformation.KEY_CONSENT_REGION, false).commit()
        val missing = present(activity)
        assertTrue(waitFor { missing[0] != null })
        assertEquals(app.getString(R.string.error_consent_not_required), missing[0])
        assertTrue(analytics.events.any { it.name == "consent_error" })

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network the failure callback gets No internet connection. The saved
        // network is restored afterwards so the later cases run online.
        connectivity.setActiveNetworkInfo(null)
        val offline = present(activity)
        assertTrue(waitFor { offline[1] != null })
        assertEquals("No internet connection", offline[1])
        connectivity.setActiveNetworkInfo(network)

        // No answer within TIME_OUT: onTimeout, and the late answer only records whether a form exists.
        val ump = app.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE)
        // The UMP answer is held back for 4 * TIME_OUT, so the manager's timeout fires well before
        // it arrives.
        ump.edit().putBoolean(ConsentInformation.KEY_CONSENT_REGION, true).putLong(ConsentInformation.KEY_ANSWER_DELAY, 4 * TIME_OUT).commit()
        val late = present(activity)
        val main = shadowOf(Looper.getMainLooper())
        // Each poll advances the main looper by 500 ms, because the timeout runs there and
        // Robolectric's looper does not advance time by itself.
        assertTrue(waitFor { main.idleFor(Duration.ofMillis(500)); late[2] != null })
        assertEquals(listOf(null, null, "timeout"), late.toList())
        // Advancing past the delayed answer and running pending work shows that the late answer
        // calls neither completion nor failure and leaves consent required.
        main.idleFor(Duration.ofMillis(4 * TIME_OUT))
        repeat(5) { waitFor { true } }
        assertTrue(consentRequired().get() && late[0] == null && late[1] == null)
        // The delay is removed so the next form answers at once.
        ump.edit().remove(ConsentInformation.KEY_ANSWER_DELAY).commit()
        // None of the three cases above showed a form.
        assertTrue("gam_cmp_show" !in stats)

        // A form left without consent (its activity finishing) is reported as gam_cmp_away.
        activity.finish()
        // A new manager on the finishing activity still shows the form. notifyAwayIfNoConsent then
        // records gam_cmp_away without completing.
        val manager = CMPManager(activity, consentRequired())
        var completed = false
        manager.presentConsent(false, onConsentCompleted = { completed = true })
        assertTrue(waitFor { "gam_cmp_show" in stats })
        manager.notifyAwayIfNoConsent()
        assertTrue(!completed && "gam_cmp_away" in stats)
    }

    @Test
    fun storedConsentsAndConsentRequired() {
        val repo = CMPRepositoryImpl(app)
        // With nothing stored, no required providers are set.
        assertFalse(repo.additionalConsents.isRequiredProvidersSet)
        // The first additional-consent string gives no providers and leaves the flag false. The
        // second gives AppLovin and sets it.
        prefs.edit().putString("IABTCF_AddtlConsent", "2~89~dv.").commit()
        assertEquals(false to emptyList<AdditionalConsentProvider>(), repo.additionalConsents.let { it.isRequiredProvidersSet to it.providers })
        prefs.edit().putString("IABTCF_AddtlConsent", "2~89.1301~dv.").commit()
        assertEquals(true to listOf(AdditionalConsentProvider.AppLovin), repo.additionalConsents.let { it.isRequiredProvidersSet to it.providers })

        val required = consentRequired()
        // Clearing the flag alone still reads true because no TC string is stored. Once one is
        // stored, get turns false, and invoking the use case with true makes it required again.
        required.setConsentRequired(false)
        assertTrue(required.get())
        prefs.edit().putString("IABTCF_TCString", tcString).commit()
        assertFalse(required.get())
        required(true)
        assertTrue(required.get())
    }

    @Test
    fun mainViewModelRunsOptinThenConsentThenReady() {
        val seen = mutableListOf<MainState>()
        // Builds a MainViewModel through Koin, passing update and true. seen is cleared first so
        // the list holds only this model's states, and observeForever collects without a lifecycle
        // owner.
        fun model(update: Boolean) = GlobalContext.get().get<MainViewModel> { parametersOf(update, true) }
            .also { seen.clear(); it.uiState().observeForever { state -> seen += state.state } }
        val fresh = model(false)
        assertTrue(waitFor { seen.lastOrNull() == MainState.StartOptin })
        // A fresh user gets the form preloaded before opt-in starts.
        assertEquals(listOf(MainState.Initial, MainState.PreloadCMPConsentDialog, MainState.StartOptin), seen)
        // Finishing opt-in shows the form. refreshState then gives Ready(false, true), and a later
        // onCMPFailed gives Ready(true, true).
        fresh.onOptinFinished()
        assertTrue(waitFor { seen.last() == MainState.ShowCMPConsentDialog })
        fresh.refreshState()
        assertTrue(waitFor { seen.last() == MainState.Ready(false, true) })
        fresh.onCMPFailed()
        assertTrue(waitFor { seen.last() == MainState.Ready(true, true) })

        // An updating user with the CMP hidden: no preload, no form, personalised ads, no menu option.
        server["cmp_hide_for_banked_users"] = "true"
        val updating = model(true)
        assertTrue(waitFor { seen.lastOrNull() == MainState.StartOptin })
        updating.onOptinFinished()
        assertTrue(waitFor { seen.last() is MainState.Ready })
        // The whole sequence is compared, so a preload step here would fail the test.
        assertEquals(listOf(MainState.Initial, MainState.StartOptin, MainState.Ready(true, false)), seen)
    }

    /**
     * Reads the state of the activity's own MainViewModel; the result is null until the view model
     * has published a value.
     */
    private fun mainState(main: MainActivity) = ViewModelProvider(main)[MainViewModel::class.java].uiState().value?.state

    @Test
    fun acceptedConsentGrantsAnalyticsAndPersonalisedAdsAndTheMenuShowsTheFormAgain() {
        // launchApp is expected to end on MainActivity; the cast fails otherwise.
        val main = launchApp() as MainActivity
        assertTrue(waitFor { mainState(main) is MainState.Ready })
        // Accepting grants every analytics consent type, clears IsCMPConsentRequired and turns on
        // AppLovin consent.
        assertEquals(MainState.Ready(true, true), mainState(main))
        assertTrue("gam_cmp_show" in stats && "gam_cmp_accept" in stats)
        assertEquals(setOf(FirebaseAnalytics.ConsentStatus.GRANTED), analytics.consent.values.toSet())
        assertFalse(prefs.getBoolean("IsCMPConsentRequired", true))
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app))

        // RoboMenu lets the options menu be built directly. Item 0 must be privacy settings, and
        // selecting it shows the form again, recorded as gam_cmp_show_settings.
        val menu = RoboMenu(main)
        main.onCreateOptionsMenu(menu)
        val item = menu.getItem(0)
        assertEquals(main.getString(R.string.privacy_settings), item.title)
        main.onOptionsItemSelected(item)
        assertTrue(waitFor { "gam_cmp_show_settings" in stats })
    }

    @Test
    fun refusedConsentDeniesAnalyticsAndPersonalisedAds() {
        // A stored refusal makes the form's answer a denial.
        app.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(ConsentInformation.KEY_USER_CONSENTS, false).commit()
        val main = launchApp() as MainActivity
        assertTrue(waitFor { mainState(main) is MainState.Ready })
        assertEquals(MainState.Ready(false, true), mainState(main))
        // The form is still shown but not accepted, every analytics consent type is denied and
        // AppLovin consent stays off.
        assertTrue("gam_cmp_show" in stats && "gam_cmp_accept" !in stats)
        assertEquals(setOf(FirebaseAnalytics.ConsentStatus.DENIED), analytics.consent.values.toSet())
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app))
    }
}
