/*
 * Wraps the repository's callback-based remote config fetch, adding no logic and no suspend
 * variant.
 */
package info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 * Use case to fetch remote config data
 */
class FetchRemoteConfigDataUseCase(private val repository: RemoteConfigRepository) {
    fun fetchRemoteConfigData(onCompleteCallback: () -> Unit) {
        // The use case never calls the callback itself, so when and where it runs is up to the
        // repository.
        repository.fetchRemoteConfigWithCallback(onCompleteCallback)
    }
}
