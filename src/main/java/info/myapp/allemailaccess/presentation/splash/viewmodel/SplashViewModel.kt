/*
 * Moves the splash screen through SplashUIState. On creation it asks the prepare use case for the
 * first State from the install and connectivity flags. Later, one of the two consent callbacks
 * moves the screen to OpenApplication.
 */
package info.myapp.allemailaccess.presentation.splash.viewmodel

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.presentation.base.BaseViewModel
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import info.myapp.allemailaccess.presentation.splash.usecases.PrepareSplashScreenStateUseCase
import info.myapp.allemailaccess.utilities.ActivityParams
import kotlinx.coroutines.launch

class SplashViewModel(
    private val params: ActivityParams,
    @Suppress("UNUSED_PARAMETER") storeOwner: ViewModelStoreOwner,
    prepareSplashScreenStateUseCase: PrepareSplashScreenStateUseCase,
    private val allowPersonalisedAdsUseCase: ShouldAllowPersonalisedAdsUseCase
) : BaseViewModel<SplashUIState>(SplashUIState()) {

    init {
        // Until prepare returns, the state stays Initialising. The work is cancelled if the
        // ViewModel is cleared first.
        viewModelScope.launch {
            val state = prepareSplashScreenStateUseCase.prepare(
                params.isInstalledFromUpdate,
                params.isInternetAvailable
            )
            updateState { it.copy(state = state) }
        }
    }

    /**
     * Opens with consent set to true without asking the use case.
     */
    fun onConsentAccepted() = updateState { it.copy(state = State.OpenApplication(true)) }

    /**
     * Opens with whatever the personalised-ads use case answers for this install.
     */
    fun onConsentCompleted() {
        viewModelScope.launch {
            val consented = allowPersonalisedAdsUseCase(params.isInstalledFromUpdate)
            updateState { it.copy(state = State.OpenApplication(consented)) }
        }
    }
}
