/*
 * Shows the launch screen and watches the splash view model's UI state. Depending on that state,
 * it either presents the consent dialog through CMPManager, or records the consent result with
 * AppLovin and the app's ad manager and then starts MainActivity and finishes. onCreate installs
 * the splash screen, sets the layout, prepares the version-specific reveal, starts observing and
 * starts the ad manager, in that order.
 */
package info.myapp.allemailaccess.presentation.splash.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.applovin.sdk.AppLovinPrivacySettings
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.databinding.LayoutSplashBinding
import info.myapp.allemailaccess.presentation.base.cmp.CMPManager
import info.myapp.allemailaccess.presentation.base.extensions.observe
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.presentation.splash.viewmodel.SplashUIState
import info.myapp.allemailaccess.presentation.splash.viewmodel.SplashViewModel
import info.myapp.allemailaccess.presentation.splash.viewmodel.State
import info.myapp.allemailaccess.utilities.activityParams
import info.myapp.allemailaccess.utilities.storeOwnerOf
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SplashActivity : AppCompatActivity() {

    /**
     * Koin builds the view model with this activity's params and store owner as parameters.
     */
    private val viewModel by viewModel<SplashViewModel> {
        parametersOf(activityParams(this), storeOwnerOf(this))
    }

    /**
     * Inflated on first use in onCreate; the unsynchronised lazy mode is only sound while every
     * access stays on the main thread.
     */
    private val binding: LayoutSplashBinding by lazy(LazyThreadSafetyMode.NONE) {
        LayoutSplashBinding.inflate(layoutInflater)
    }

    private val cmpManager: CMPManager by inject { parametersOf(this) }

    private fun observeViewModel() {
        observe(viewModel.uiState(), ::updateUI)
    }

    private fun openMainActivity() {
        Intent(this, MainActivity::class.java)
            .apply {
                // NEW_TASK with CLEAR_TOP, followed by finish(), so the splash activity does not
                // remain beneath MainActivity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            }.also(::startActivity)
        finish()
    }

    /**
     * The two branches cover every SDK level. Before Android 12 (S), the custom splash content is
     * shown at once. From S onward, it is only made visible by animateSplashExit, after the system
     * splash exits.
     */
    private fun setupSplashScreen(splashScreen: SplashScreen) {
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> {
                binding.splashContent.visibility = View.VISIBLE
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                splashScreen.setOnExitAnimationListener { screenView -> animateSplashExit(screenView) }
            }
        }

    }

    private fun showSplashView() {
        binding.splashContent.visibility = View.VISIBLE
    }

    /**
     * Removes the system splash view at once. After a 500 ms delay, it makes the content visible
     * and animates alpha and scale to 1 over 500 ms, so the content appears about 0.5 s after exit
     * and settles at about 1 s.
     */
    private fun SplashActivity.animateSplashExit(screenView: SplashScreenViewProvider) {
        with(screenView) { remove() }
        binding.splashContent.animate()?.withStartAction(::showSplashView)
            ?.setStartDelay(500L)
            ?.alpha(1.0f)
            ?.scaleX(1.0f)
            ?.scaleY(1.0f)
            ?.setDuration(500L)
    }

    /**
     * With alwaysShow = false, CMPManager decides whether the dialog is shown. Completion and
     * failure both report completion to the view model, while a timeout reports acceptance.
     */
    private fun showCMPConsentDialog() {
        cmpManager.presentConsent(
            alwaysShow = false,
            onTimeout = { viewModel.onConsentAccepted() },
            onConsentCompleted = { viewModel.onConsentCompleted() },
            onConsentFailure = { viewModel.onConsentCompleted() }
        )
    }

    /**
     * Null states are ignored and Initialising does nothing, so only the dialog and
     * open-application states cause work.
     */
    private fun updateUI(uiState: SplashUIState?) {
        if (uiState == null) return
        when (uiState.state) {

            is State.Initialising -> Unit

            is State.ShowCMPConsentDialog -> {
                showCMPConsentDialog()
            }

            is State.OpenApplication -> {
                // The consented flag is pushed to AppLovin and, if an application instance exists,
                // to its ad manager before MainActivity starts.
                AppLovinPrivacySettings.setHasUserConsent(
                    uiState.state.consented,
                    this
                )
                AllEmailAccessApplication.getInstance()
                    ?.withAdManager { it.setUserConsented(uiState.state.consented) }
                openMainActivity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must run before super.onCreate, as the splash screen library
        // requires.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupSplashScreen(splashScreen)
        observeViewModel()
        // Starts after observing begins; the null-safe call skips it when no application instance
        // is returned.
        AllEmailAccessApplication.getInstance()?.startAdManager()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy on every destroy, including the one after openMainActivity's
        // finish().
        cmpManager.notifyAwayIfNoConsent()
        super.onDestroy()
    }

    companion object
}
