/*
 * Builds the home screen's search list and publishes it into the UI state: a call-log entry, then
 * a contact entry, then one email entry for each provider returned by the selected-providers use
 * case. Each call to prepare builds a new list, so the published items reflect the provider
 * selection at call time.
 */
package info.myapp.allemailaccess.presentation.home.viewmodel

import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.ContactItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.presentation.base.BaseViewModel
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProvidersUseCase

class HomeViewModel(
    private val selectedProvidersUseCase: GetSelectedProvidersUseCase
) : BaseViewModel<HomeUIState>(
    initialState = HomeUIState()
) {
    /**
     * Order matters for display: the two fixed entries always come first, followed by providers in
     * ascending name order.
     */
    fun prepare() {
        val searchItemsList = mutableListOf<Any>()
        searchItemsList.add(
            CallLogItem(
                "CallLog"
            ),
        )
        searchItemsList.add(
            ContactItem(
                "Contact"
            ),
        )
        // Providers are sorted by name, so for example "Zeta" and "Alpha" appear as Alpha, then
        // Zeta.
        selectedProvidersUseCase()
            .sortedBy { it.name }
            .forEach {
                searchItemsList.add(
                    EmailItem(
                        it.name,
                        it.description,
                        it.url,
                        it.icon
                    )
                )
            }
        // The state is replaced with the full list in one update, not item by item.
        updateState {
            it.withItems(
                items = searchItemsList
            )
        }
    }
}
