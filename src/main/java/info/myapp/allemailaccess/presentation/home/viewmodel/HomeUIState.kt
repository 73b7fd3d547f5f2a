package info.myapp.allemailaccess.presentation.home.viewmodel

/**
 * The home list: CallLogItem, ContactItem, then one EmailItem per selected provider.
 */
data class HomeUIState(val items: List<Any> = emptyList()) {
    fun withItems(items: List<Any>) = copy(items = items)
}
