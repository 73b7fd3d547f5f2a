package info.myapp.allemailaccess.adapter.emailprovider

/**
 * A row of the provider editor. Two items are equal when their [id]s are, whatever [isSelected]
 * says, so the adapter's selection finds (and removes) a provider however its flag was set.
 */
data class EditEmailProviderItem(
    val id: Int,
    val title: String,
    val icon: Int,
    var isSelected: Boolean
) : ListItem {
    override fun equals(other: Any?): Boolean = other is EditEmailProviderItem && other.id == id

    override fun hashCode(): Int = id
}
