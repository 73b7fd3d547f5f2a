package info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.LegalUrls
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

/**
 * Use case to get legal urls from remote config
 */
class GetLegalUrlsUseCase(private val repository: RemoteConfigRepository) {
    /**
     * Not suspending, and triggers no fetch here; it returns what the repository gives now.
     */
    fun getLegalUrls(): LegalUrls? {
        return repository.getLegalUrls()
    }
}
