package info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 * Use case to check whether hiding the CMP for updating users is active or not
 */
class IsHideCMPForUpdatingUsersEnabledUseCase(private val repository: RemoteConfigRepository) {
     /**
      * Suspending passthrough; any caching or fetching is left to the repository implementation
      * behind it.
      */
     suspend fun isHideCMPForUpdatingUsersEnabled(): Boolean {
        return repository.isHideCMPForUpdatingUsersEnabled()
    }
}
