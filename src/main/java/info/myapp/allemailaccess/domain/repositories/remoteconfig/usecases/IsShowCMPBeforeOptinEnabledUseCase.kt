package info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 *  Whether to show CMP to the user before they do opt-in
 */
class IsShowCMPBeforeOptinEnabledUseCase (private val repository: RemoteConfigRepository) {
    /**
     * Suspending passthrough to the repository flag; call it only from a coroutine.
     */
    suspend fun isShowCMPBeforeOptinEnabled(): Boolean {
        return repository.isShowCMPBeforeOptinEnabled()
    }
}
