/*
 * Backs the consent repository with the app's default shared preferences. The required flag
 * defaults to false, and the TC string and additional consent string are read from IAB TCF keys.
 * Reading additionalConsents parses the stored vendor ids, reports whether every required provider
 * is present, and lists the known providers that were found.
 */
package info.myapp.allemailaccess.data.repositories.preferences

import android.content.Context

import androidx.preference.PreferenceManager

import info.myapp.allemailaccess.domain.repositories.cmp.AdditionalConsentProvider
import info.myapp.allemailaccess.domain.repositories.cmp.entities.AdditionalConsentsResultEntity
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository

class CMPRepositoryImpl(context: Context) : CMPRepository {
    /**
     * Providers whose ids must all appear for the result flag to be true.
     */
    private val requiredProviders: List<AdditionalConsentProvider> = listOf(
        AdditionalConsentProvider.AppLovin,
    )

    /**
     * Providers that are added to the result list when their id is present.
     */
    private val allProviders: List<AdditionalConsentProvider> = listOf(
        AdditionalConsentProvider.AppLovin,
    )

    companion object {
        private const val KEY_IS_CMP_CONSENT_REQUIRED = "IsCMPConsentRequired"
        private const val KEY_IAB_TCF_TCString = "IABTCF_TCString"
        private const val KEY_IAB_TCF_ADD_TL_CONSENT = "IABTCF_AddtlConsent"
    }

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    override var isCmpConsentRequired: Boolean
        get() = preferences.getBoolean(KEY_IS_CMP_CONSENT_REQUIRED, false)
        set(value) {
            // apply writes to disk asynchronously, but the new value is visible to the getter at
            // once.
            preferences.edit().putBoolean(KEY_IS_CMP_CONSENT_REQUIRED, value).apply()
        }

    override val additionalConsents: AdditionalConsentsResultEntity
        get() {
            val consentsString = preferences.getString(KEY_IAB_TCF_ADD_TL_CONSENT, "") ?: ""
            val consentProviders = ArrayList<AdditionalConsentProvider>()
            // Vendor ids follow the first '~' and are separated by '.'
            val configuredVendorsIds = consentsString.split("~").getOrNull(1)
            val isRequiredProvidersSet = configuredVendorsIds?.run {
                val providerIds = split(".")
                providerIds.containsAll(requiredProviders.map { it.providerId }).also {
                    allProviders.filterTo(consentProviders) { providerIds.contains(it.providerId) }
                }
            } ?: false

            return AdditionalConsentsResultEntity(isRequiredProvidersSet, consentProviders)
        }

    override val tcString: String
        get() = preferences.getString(KEY_IAB_TCF_TCString, "") ?: ""
}
