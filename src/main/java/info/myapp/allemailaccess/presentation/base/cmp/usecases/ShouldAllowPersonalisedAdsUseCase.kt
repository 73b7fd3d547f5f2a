package info.myapp.allemailaccess.presentation.base.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 * Personalised ads are allowed when the CMP doesn't apply (disabled, hidden for this updating user,
 * or consent not required); otherwise only when the stored consents hold every required provider.
 */
class ShouldAllowPersonalisedAdsUseCase(
    private val repository: RemoteConfigRepository,
    private val consentRequiredUseCase: IsConsentRequiredUseCase,
    private val cmpRepository: CMPRepository
) {
    suspend operator fun invoke(isInstalledFromUpdate: Boolean): Boolean {
        val cmpApplies = repository.isCmpEnabled() &&
                !(isInstalledFromUpdate && repository.isHideCMPForUpdatingUsersEnabled()) &&
                consentRequiredUseCase.get()
        return !cmpApplies || cmpRepository.additionalConsents.isRequiredProvidersSet
    }
}
