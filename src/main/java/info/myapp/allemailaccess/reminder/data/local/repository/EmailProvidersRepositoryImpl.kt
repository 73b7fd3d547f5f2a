package info.myapp.allemailaccess.reminder.data.local.repository

import android.content.SharedPreferences
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

/** Keeps the selected ids as a string set; until the user first saves a selection, none is selected. */
class EmailProvidersRepositoryImpl(
    private val preferences: SharedPreferences
) : EmailProvidersRepository {
    companion object {
        private const val KEY_SELECTED_PROVIDERS = "selected_provider_ids"
    }

    override fun getSelectedProviderIds(): List<Int> =
        preferences.getStringSet(KEY_SELECTED_PROVIDERS, null)
            ?.mapNotNull { it.toIntOrNull() }
            ?: emptyList()

    override fun saveSelectedProviderIds(ids: List<Int>) {
        preferences.edit()
            .putStringSet(KEY_SELECTED_PROVIDERS, ids.map { it.toString() }.toSet())
            .apply()
    }
}
