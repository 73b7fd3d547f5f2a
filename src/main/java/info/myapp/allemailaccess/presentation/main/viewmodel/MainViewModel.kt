/*
 * Drives the app's startup consent flow by moving the UI state through opt-in, CMP dialog and
 * Ready stages. Creating the view model starts the flow. If opt-in is not needed, it checks
 * straight away whether to show the CMP dialog. Otherwise it sets StartOptin, which may be
 * preceded by a preload state, and waits for onOptinFinished to run that same check. Every path
 * that skips the dialog ends in Ready, which carries an ads flag and a menu-option flag taken from
 * the use cases.
 */
package info.myapp.allemailaccess.presentation.main.viewmodel

import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.presentation.base.BaseViewModel
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldCMPPreloadUseCase
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldShowCMPAfterOptinUseCase
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldShowCMPOptionInMenuUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel(
    private val installedFromUpdate: Boolean,
    private val shouldShowOptin: Boolean,
    private val cmpPreloadUseCase: ShouldCMPPreloadUseCase,
    private val cmpAfterOptinUseCase: ShouldShowCMPAfterOptinUseCase,
    private val allowPersonalisedAdsUseCase: ShouldAllowPersonalisedAdsUseCase,
    private val cmpOptionInMenuUseCase: ShouldShowCMPOptionInMenuUseCase,
) : BaseViewModel<MainUiState>(MainUiState()) {

    init {
        prepare()
    }

    private fun prepare() {
        // The decision runs off the main thread on Dispatchers.Default.
        viewModelScope.launch(Dispatchers.Default) {
            if (!shouldShowOptin) {
                presentCMPIfNeeded()
            } else {
                // When preloading applies, the state passes through PreloadCMPConsentDialog before
                // StartOptin.
                if (cmpPreloadUseCase(installedFromUpdate))
                    updateState { it.withState(State.PreloadCMPConsentDialog) }
                updateState { it.withState(State.StartOptin) }
            }
        }
    }

    private suspend fun presentCMPIfNeeded() {
        // A false result skips the dialog and goes straight to Ready, with the ads flag then
        // depending only on the personalised-ads use case.
        if (cmpAfterOptinUseCase(installedFromUpdate)) {
            updateState { it.withState(State.ShowCMPConsentDialog) }
        } else {
            setState(false)
        }
    }

    private fun setState(showFailedCMPAds: Boolean) {
        // This starts a separate coroutine, so callers return before Ready is set.
        viewModelScope.launch {
            // A true failure flag short-circuits the check. For example, onCMPFailed gives
            // Ready(true, optionInMenu) without calling the personalised-ads use case.
            val shouldShowCMPAds = showFailedCMPAds || allowPersonalisedAdsUseCase(installedFromUpdate)
            val optionInMenu = cmpOptionInMenuUseCase(installedFromUpdate)
            updateState { it.withState(State.Ready(shouldShowCMPAds, optionInMenu)) }
        }
    }

    fun refreshState() =
        setState(false)

    fun onCMPFailed() =
        setState(true)

    fun onOptinFinished() {
        viewModelScope.launch(Dispatchers.Default) {
            presentCMPIfNeeded()
        }
    }

}
