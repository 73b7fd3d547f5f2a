package info.myapp.allemailaccess.presentation.base.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 * Personalised ads are allowed when the CMP doesn't apply (disabled, or hidden for this updating
 * user); otherwise only when the user's stored consents hold every required provider, so a refused
 * form gives none.
 */
class ShouldAllowPersonalisedAdsUseCase(
    private val repository: RemoteConfigRepository,
    private val cmpRepository: CMPRepository
) {
    suspend operator fun invoke(isInstalledFromUpdate: Boolean): Boolean {
        val cmpApplies = repository.isCmpEnabled() &&
                !(isInstalledFromUpdate && repository.isHideCMPForUpdatingUsersEnabled())
        return !cmpApplies || cmpRepository.additionalConsents.isRequiredProvidersSet
    }
}
