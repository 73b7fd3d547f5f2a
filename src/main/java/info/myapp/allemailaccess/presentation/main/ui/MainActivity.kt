package info.myapp.allemailaccess.presentation.main.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.applovin.sdk.AppLovinPrivacySettings
import com.calldorado.optin.OptinApi
import com.calldorado.optin.OptinDialog
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.ui.CalendarFragment
import info.myapp.allemailaccess.calendar.ui.IFragmentNavigator
import info.myapp.allemailaccess.presentation.base.cmp.CMPManager
import info.myapp.allemailaccess.presentation.base.extensions.observe
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.presentation.main.viewmodel.MainUiState
import info.myapp.allemailaccess.presentation.main.viewmodel.MainViewModel
import info.myapp.allemailaccess.presentation.main.viewmodel.State
import info.myapp.allemailaccess.presentation.providers.EditProvidersFragment
import info.myapp.allemailaccess.templates.ui.TemplatesFragment
import info.myapp.allemailaccess.utilities.activityParams
import info.myapp.allemailaccess.utilities.applyPrivacyConsent
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The app after the splash: one fragment at a time in the container (home first, or the calendar
 * when opened from a calendar notification), a bottom bar to switch screens, and the opt-in and
 * consent steps that MainViewModel asks for.
 */
class MainActivity : AppCompatActivity(), IFragmentNavigator {
    companion object {
        const val FROM_CALENDAR = "from_calender"
        private const val MENU_PRIVACY_SETTINGS = 1
    }

    private val viewModel by viewModel<MainViewModel> {
        parametersOf(activityParams(this).isInstalledFromUpdate, !OptinApi.Legality.c(this))
    }

    private val cmpManager: CMPManager by inject { parametersOf(this) }

    /** Set by State.Ready; the options menu holds the privacy-settings item only when true. */
    private var privacyOptionInMenu = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.nav_home).setOnClickListener { navigateToFragment(HomeFragment()) }
        findViewById<View>(R.id.nav_calendar).setOnClickListener { navigateToFragment(CalendarFragment()) }
        findViewById<View>(R.id.nav_templates).setOnClickListener { navigateToFragment(TemplatesFragment()) }
        findViewById<View>(R.id.nav_providers).setOnClickListener { navigateToFragment(EditProvidersFragment()) }

        // After a re-creation the fragment manager restores the screen that was shown.
        if (savedInstanceState == null) {
            val fromCalendar = intent.getBooleanExtra(FROM_CALENDAR, false)
            navigateToFragment(if (fromCalendar) CalendarFragment() else HomeFragment())
            // No opt-in shows when it was accepted on an earlier start: apply that consent again.
            if (OptinApi.Legality.c(this)) applyPrivacyConsent(this)
        }
        observe(viewModel.uiState(), ::updateUI)
    }

    /**
     * Screens replace each other without a back stack; each screen's back handler picks where to
     * go (home leaves the app).
     */
    override fun navigateToFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment_container, fragment)
            .commit()
    }

    private fun updateUI(uiState: MainUiState?) {
        when (val state = uiState?.state ?: return) {
            State.Initial -> Unit
            State.PreloadCMPConsentDialog -> preloadConsent()
            State.StartOptin -> startOptin()
            State.ShowCMPConsentDialog -> presentConsent(alwaysShow = false)
            is State.Ready -> onReady(state)
        }
    }

    /**
     * The consent form is shown after the opt-in; creating the manager now starts its
     * consent-information request, so the form opens without waiting then.
     */
    private fun preloadConsent() {
        cmpManager
    }

    /** Runs the opt-in, then hands over to the consent step. */
    private fun startOptin() {
        OptinDialog.show(this) {
            applyPrivacyConsent(this)
            viewModel.onOptinFinished()
        }
    }

    private fun presentConsent(alwaysShow: Boolean) {
        cmpManager.presentConsent(
            alwaysShow = alwaysShow,
            onConsentCompleted = { viewModel.refreshState() },
            onConsentFailure = { viewModel.onCMPFailed() },
            onTimeout = { viewModel.onCMPFailed() }
        )
    }

    private fun onReady(state: State.Ready) {
        AppLovinPrivacySettings.setHasUserConsent(state.shouldShowCMPAds, this)
        AllEmailAccessApplication.getInstance()?.withAdManager { it.setUserConsented(state.shouldShowCMPAds) }
        privacyOptionInMenu = state.optionInMenu
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (privacyOptionInMenu) {
            menu.add(Menu.NONE, MENU_PRIVACY_SETTINGS, Menu.NONE, R.string.privacy_settings)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != MENU_PRIVACY_SETTINGS) return super.onOptionsItemSelected(item)
        presentConsent(alwaysShow = true)
        return true
    }
}
