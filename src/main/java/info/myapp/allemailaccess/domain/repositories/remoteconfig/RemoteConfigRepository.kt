package info.myapp.allemailaccess.domain.repositories.remoteconfig

/**
 * Remote configuration contract: fetching through a completion callback or as a suspend call,
 * suspend CMP flags, and synchronously read, nullable legal URLs.
 */
interface RemoteConfigRepository {
    fun fetchRemoteConfigWithCallback(onCompleteCallback: () -> Unit)
    suspend fun fetchRemoteConfig()
    suspend fun isCmpEnabled(): Boolean

    suspend fun isShowCMPBeforeOptinEnabled() : Boolean

    suspend fun isHideCMPForUpdatingUsersEnabled() : Boolean

    suspend fun shouldShowCMPAfterOptin(): Boolean

    fun getLegalUrls(): LegalUrls?
}
