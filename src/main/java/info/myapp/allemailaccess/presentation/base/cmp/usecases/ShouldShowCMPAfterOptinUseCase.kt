package info.myapp.allemailaccess.presentation.base.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/** The CMP form follows the opt-in when consent is required, unless it is hidden for this updating user. */
class ShouldShowCMPAfterOptinUseCase(
    private val repository: RemoteConfigRepository,
    private val consentRequiredUseCase: IsConsentRequiredUseCase
) {
    suspend operator fun invoke(isInstalledFromUpdate: Boolean): Boolean =
        consentRequiredUseCase.get() && repository.shouldShowCMPAfterOptin() &&
                !(isInstalledFromUpdate && repository.isHideCMPForUpdatingUsersEnabled())
}
