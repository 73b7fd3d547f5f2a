package info.myapp.allemailaccess.presentation.base.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/** The privacy settings entry is offered when the CMP is enabled and not hidden for this updating user. */
class ShouldShowCMPOptionInMenuUseCase(private val repository: RemoteConfigRepository) {
    suspend operator fun invoke(isInstalledFromUpdate: Boolean): Boolean =
        repository.isCmpEnabled() &&
                !(isInstalledFromUpdate && repository.isHideCMPForUpdatingUsersEnabled())
}
