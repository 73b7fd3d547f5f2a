package info.myapp.allemailaccess.adapter.emailprovider

/**
 * A row of the lists built on BaseAdAdapter: data rows and the AdItem placeholders between them.
 */
interface ListItem
