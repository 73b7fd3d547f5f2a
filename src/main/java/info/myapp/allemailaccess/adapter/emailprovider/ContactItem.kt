package info.myapp.allemailaccess.adapter.emailprovider

/**
 * The home row that opens the device's contacts.
 */
data class ContactItem(val title: String) : ListItem
