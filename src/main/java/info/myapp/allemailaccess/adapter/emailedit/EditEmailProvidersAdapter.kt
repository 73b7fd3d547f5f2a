/*
 * Lists email providers with ad rows mixed in by BaseAdAdapter and tracks which ones the user
 * checks. Selection lives both in each item's isSelected flag and in selectedItems. The row
 * listener, selectAll and setEmailProviderList keep the two in step; binding reads the list and
 * allSelected reads the flags. Search and selectAll rebuild the shown rows through setTempData,
 * which re-adds ads when they are enabled.
 */
package info.myapp.allemailaccess.adapter.emailedit

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.AdViewHolder
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

class EditEmailProvidersAdapter(
    itemsPerAd: Int,
    lifecycleOwner: LifecycleOwner
) : BaseAdAdapter(lifecycleOwner, itemsPerAd) {
    /**
     * Providers currently checked; membership here decides each checkbox's state on bind.
     */
    val selectedItems : MutableList<EditEmailProviderItem>  = mutableListOf()

    /**
     * One listener is shared by every provider row holder and updates both the item's flag and
     * selectedItems.
     */
    private val listener = object: EditEmailClickListener {
        override fun onEmailProviderChecked(
            emailProvider: EditEmailProviderItem,
            isCheked: Boolean
        ) {
            emailProvider.isSelected = isCheked
            if (isCheked) {
                selectedItems.add(emailProvider)
            }else{
                selectedItems.remove(emailProvider)
            }
        }
    }

    /**
     * Reads each item's own `isSelected` flag, which checking and selectAll keep equal to
     * `selectedItems`. It is true when no provider rows are visible.
     */
    val allSelected: Boolean
        get() = items
            .filterIsInstance<EditEmailProviderItem>()
            .all { it.isSelected }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EditEmailProvidersViewHolder -> {
                val item = items[position]
                // The checked state comes from membership in selectedItems, not from the item's
                // own flag.
                val isSelected = selectedItems.contains(item)
                holder.onBindView(items[position], isSelected)
            }
            is AdViewHolder -> holder.onBindView(this.getAdModel(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            AD_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_native_layout, parent, false)

                AdViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_edit_email_provider_list, parent, false)
                EditEmailProvidersViewHolder(view, listener)
            }

        }
    }

    fun searchProvider(title: String) {
        // Only provider items whose title contains the text, ignoring case, are kept, so an empty
        // text keeps all of them; setTempData adds the ad rows back.
        val  filteredList = this.originalItems
            .filter { data ->
                (data is EditEmailProviderItem && data.title.contains(title, ignoreCase = true))
            }.toMutableList()

        this.setTempData(filteredList)
    }

    fun selectAll(show: Boolean){
        val list = items
            .filterIsInstance<EditEmailProviderItem>()
            .toMutableList()

        list.forEach {
            it.isSelected = show
            if(show){
                if(!selectedItems.contains(it)){
                    selectedItems.add(it)
                }
            }else{
                selectedItems.remove(it)
            }
            // This runs once per item, each time replacing items with the visible providers plus
            // fresh ad rows; an empty list leaves items untouched.
            this.setTempData(list)
        }
    }

    fun setEmailProviderList(data: List<ListItem>) {
        val tempList = data.filterIsInstance<EditEmailProviderItem>()

        // Items that arrive already selected are added to selectedItems once, before they are
        // displayed.
        tempList.filter { it.isSelected && !selectedItems.contains(it) }.forEach { selectedItems.add(it) }

        super.setData(data)
    }
}
