/*
 * Adapts a list of ListItem to home rows, with ad rows that BaseAdAdapter provides from itemsPerAd
 * and the lifecycle owner. onCreateViewHolder picks a holder by view type. onBindViewHolder then
 * fills an item row from items or an ad row from getAdModel. HomeItemViewHolder shows a provider's
 * own icon and texts, or fixed platform icons and string resources for the call log and contacts
 * rows. It sends every tap back to the fragment's callback.
 */
package info.myapp.allemailaccess.presentation.home.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.AdViewHolder
import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.ContactItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

/**
 * The home list: call log, contacts and the selected providers, with ad rows between them.
 */
class HomeAdapter(
    itemsPerAd: Int,
    lifecycleOwner: LifecycleOwner,
    private val onItemClick: (ListItem) -> Unit
) : BaseAdAdapter(lifecycleOwner, itemsPerAd) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Every view type other than AD_VIEW_TYPE gets an item row, so a new row kind needs
            // its own branch here.
            AD_VIEW_TYPE -> AdViewHolder(inflater.inflate(R.layout.ad_native_layout, parent, false))
            else -> HomeItemViewHolder(inflater.inflate(R.layout.item_home_list, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class decides what is bound; a holder of any other class is left as it is.
        when (holder) {
            is HomeItemViewHolder -> holder.onBindView(items[position], onItemClick)
            is AdViewHolder -> holder.onBindView(this.getAdModel(position))
        }
    }
}

class HomeItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val icon: ImageView = view.findViewById(R.id.home_item_icon)
    private val title: TextView = view.findViewById(R.id.home_item_title)
    private val description: TextView = view.findViewById(R.id.home_item_description)

    /**
     * Only these three subtypes set the views, and a recycled holder given any other subtype keeps
     * what it last showed.
     */
    fun onBindView(item: ListItem, onClick: (ListItem) -> Unit) {
        when (item) {
            is EmailItem -> bind(item.icon, item.name, item.description)
            is CallLogItem -> bind(
                android.R.drawable.sym_action_call,
                itemView.context.getString(R.string.home_call_log),
                itemView.context.getString(R.string.home_call_log_description)
            )
            is ContactItem -> bind(
                android.R.drawable.ic_menu_myplaces,
                itemView.context.getString(R.string.home_contacts),
                itemView.context.getString(R.string.home_contacts_description)
            )
        }
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows, not the one it showed before.
        itemView.setOnClickListener { onClick(item) }
    }

    /**
     * Icon, title and description are always set together, so no text from an earlier item stays
     * behind.
     */
    private fun bind(iconRes: Int, titleText: String, descriptionText: String) {
        icon.setImageResource(iconRes)
        title.text = titleText
        description.text = descriptionText
    }
}
