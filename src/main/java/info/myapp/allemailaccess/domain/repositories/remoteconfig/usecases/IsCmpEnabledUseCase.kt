package info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 * Use case to check whether CMP is active or not.
 */
class IsCmpEnabledUseCase (private val repository: RemoteConfigRepository) {
    /**
     * Suspending, so it must be called from a coroutine; the repository's answer is returned
     * unchanged.
     */
    suspend fun isCmpEnabled(): Boolean {
        return repository.isCmpEnabled()
    }
}
