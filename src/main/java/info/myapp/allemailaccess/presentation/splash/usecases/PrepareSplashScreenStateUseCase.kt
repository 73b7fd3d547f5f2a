/*
 * Decides the splash screen's next state from consent, network and remote config flags, returning
 * either ShowCMPConsentDialog or OpenApplication with a consented flag. The caller supplies
 * whether the app was installed via an update and whether the internet is available. The injected
 * use cases are then queried in turn.
 */
package info.myapp.allemailaccess.presentation.splash.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsCmpEnabledUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsHideCMPForUpdatingUsersEnabledUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsShowCMPBeforeOptinEnabledUseCase
import info.myapp.allemailaccess.presentation.splash.viewmodel.State
import info.myapp.allemailaccess.presentation.splash.viewmodel.State.OpenApplication
import info.myapp.allemailaccess.presentation.splash.viewmodel.State.ShowCMPConsentDialog
import kotlinx.coroutines.withTimeoutOrNull

class PrepareSplashScreenStateUseCase(
    private val showCMPBeforeOptinEnabledUseCase: IsShowCMPBeforeOptinEnabledUseCase,
    private val hideCMPForUpdatingUsersEnabledUseCase: IsHideCMPForUpdatingUsersEnabledUseCase,
    private val cmpEnabledUseCase: IsCmpEnabledUseCase,
    private val consentRequiredUseCase: IsConsentRequiredUseCase
) {

    suspend fun prepare(
        isInstalledFromUpdate: Boolean,
        isInternetAvailable: Boolean
    ): State {
        // Default result: consent is assumed when no decision is needed.
        val openApp = OpenApplication(consented = true)

        // Short-circuits before any remote config lookup: if consent is not required, or the
        // device is offline, the app opens with consented = true.
        if (!consentRequiredUseCase.get() || !isInternetAvailable) {
            return openApp
        }

        val cmpEnabled = cmpEnabledUseCase.isCmpEnabled()
        val hideCMPForUpdatingUsersEnabled =
            hideCMPForUpdatingUsersEnabledUseCase.isHideCMPForUpdatingUsersEnabled()

        // Only this lookup is bounded. If it takes over 3000 ms, the timeout yields null, which
        // counts as false, so the dialog is skipped rather than the splash waiting.
        val shouldShowBeforeOptin = withTimeoutOrNull(3000) {
            showCMPBeforeOptinEnabledUseCase.isShowCMPBeforeOptinEnabled()
        } ?: false

        // The dialog is shown before opt-in unless it is hidden for updating users;
        // otherwise consent is assumed unless the CMP applies to this user.
        return if (shouldShowBeforeOptin
            && (!isInstalledFromUpdate
                    || !hideCMPForUpdatingUsersEnabled)
        ) {
            ShowCMPConsentDialog
        } else {
            // Example: with the before-opt-in flag false, CMP enabled and a fresh install, the
            // result is consented = false. The same case with an update install and hiding enabled
            // gives consented = true. CMP disabled always gives true.
            OpenApplication(
                consented = (
                        !(cmpEnabled
                                && (!isInstalledFromUpdate
                                || !hideCMPForUpdatingUsersEnabled)))
            )
        }
    }

    companion object
}
