package info.myapp.allemailaccess.adapter.emailprovider

/**
 * The home row that opens the device's call log.
 */
data class CallLogItem(val title: String) : ListItem
