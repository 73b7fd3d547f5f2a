package info.myapp.allemailaccess.reminder.data.local.repository

import android.content.SharedPreferences
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

/**
 * Keeps the selected ids as a string set. Until the user first saves a selection, Gmail, Yahoo
 * Mail and Outlook/Hotmail (ids 0, 1, 7) count as selected; a saved empty selection stays empty.
 */
class EmailProvidersRepositoryImpl(
    private val preferences: SharedPreferences
) : EmailProvidersRepository {
    companion object {
        private const val KEY_SELECTED_PROVIDERS = "selected_provider_ids"
        val DEFAULT_PROVIDER_IDS = listOf(0, 1, 7)
    }

    override fun getSelectedProviderIds(): List<Int> =
        preferences.getStringSet(KEY_SELECTED_PROVIDERS, null)
            ?.mapNotNull { it.toIntOrNull() }
            ?: DEFAULT_PROVIDER_IDS

    override fun saveSelectedProviderIds(ids: List<Int>) {
        preferences.edit()
            .putStringSet(KEY_SELECTED_PROVIDERS, ids.map { it.toString() }.toSet())
            .apply()
    }
}
