/*
 * Wraps Firebase Remote Config for the consent prompt settings. Each suspend getter first runs a
 * one-time setup under a mutex, which applies settings and XML defaults, fetches and activates,
 * and caches whether it finished. Later calls return the cached result. The getters then read
 * booleans and return false on exceptions, and the three prompt flags are all gated on
 * cmp_enabled. The callback variant runs that setup off the main thread, then calls back on Main.
 */
package info.myapp.allemailaccess.data.repositories.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.domain.repositories.remoteconfig.LegalUrls
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RemoteConfigRepositoryImpl : RemoteConfigRepository {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Makes concurrent callers wait for the setup in progress instead of starting another.
     */
    private val fetchMutex = Mutex()
    // Result of the first fetch; later calls reuse it
    private var defaultsApplied: Boolean? = null

    override fun fetchRemoteConfigWithCallback(callback: () -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            fetchRemoteConfigsIfNeeded()

            withContext(Dispatchers.Main) {
                callback()
            }
        }
    }

    override suspend fun fetchRemoteConfig() {
        fetchRemoteConfigsIfNeeded()
    }

    private suspend fun fetchRemoteConfigsIfNeeded(): Boolean = fetchMutex.withLock {
        // A cached false is returned too, so a first setup that failed is not attempted again.
        defaultsApplied?.let {
            return it
        }

        CompletableDeferred<Boolean>().run {

            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(8 * 3600)
                .build()
            remoteConfig.setConfigSettingsAsync(configSettings)

            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                .addOnCompleteListener {
                    remoteConfig.fetchAndActivate()
                        .addOnCompleteListener {
                            complete(true)
                        }
                }
                .addOnFailureListener {
                    // CompletableDeferred keeps only its first completion, so whichever of true or
                    // false arrives first wins.
                    complete(false)
                }

            // Suspends while still holding the mutex until a listener completes the deferred.
            return await().also {
                defaultsApplied = it
            }
        }
    }

    override suspend fun shouldShowCMPAfterOptin(): Boolean {
        fetchRemoteConfigsIfNeeded()

        return try {
            isCmpEnabled() && remoteConfig.getBoolean(RemoteConfigKey.ShowCMPAfterOptin.key)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Does not wait for setup, so it parses whatever legal_urls value is active; bad JSON or any
     * other error gives null.
     */
    override fun getLegalUrls(): LegalUrls? = try {
            val urls = remoteConfig.getString("legal_urls")
            val gson = GsonBuilder().create()
            gson.fromJson(urls, LegalUrls::class.java)
        } catch (e: Exception) {
            null
        }

    override suspend fun isShowCMPBeforeOptinEnabled(): Boolean {
        fetchRemoteConfigsIfNeeded()

        return try {
            isCmpEnabled() && !remoteConfig.getBoolean(RemoteConfigKey.ShowCMPAfterOptin.key)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun isCmpEnabled(): Boolean {
        fetchRemoteConfigsIfNeeded()

        return try {
            remoteConfig.getBoolean(RemoteConfigKey.CMPenabled.key)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun isHideCMPForUpdatingUsersEnabled(): Boolean {
        fetchRemoteConfigsIfNeeded()

        return try {
            isCmpEnabled() && remoteConfig.getBoolean(RemoteConfigKey.HideCMPForUpdatingUsers.key)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
