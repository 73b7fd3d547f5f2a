package info.myapp.allemailaccess.adapter.emailprovider

import com.appvestor.adssdk.ads.model.ads.AdModel

/**
 * An ad placeholder in a BaseAdAdapter list. [ad] stays null until the row is first bound.
 */
class AdItem(var ad: AdModel?, val position: Int) : ListItem
