package info.myapp.allemailaccess.adapter.emailprovider

/**
 * A home row for one email provider; tapping it opens [url].
 */
data class EmailItem(
    val name: String,
    val description: String,
    val url: String,
    val icon: Int
) : ListItem
