package info.myapp.allemailaccess.reminder.domain.repository

/**
 * The email providers the user chose to see on the home screen, by their ids in `providers`.
 */
interface EmailProvidersRepository {
    fun getSelectedProviderIds(): List<Int>

    fun saveSelectedProviderIds(ids: List<Int>)
}
