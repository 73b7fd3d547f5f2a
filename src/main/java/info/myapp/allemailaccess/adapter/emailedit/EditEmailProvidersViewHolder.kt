/*
 * Binds one provider row: its title, icon and accessibility label, with a checkbox the user
 * toggles by tapping the whole row, which then reports the new state to the adapter's listener.
 */
package info.myapp.allemailaccess.adapter.emailedit

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

class EditEmailProvidersViewHolder(
    view: View,
    private val listener: EditEmailClickListener
) : RecyclerView.ViewHolder(view) {
    var name: TextView = view.findViewById(R.id.title)
    var photo: ImageView = view.findViewById(R.id.icon)
    var checkBox: CheckBox = view.findViewById(R.id.checkbox)
    var llitem: LinearLayout = view.findViewById(R.id.ll_item)

    fun onBindView(data: ListItem, isSelected: Boolean) {
        if (data !is EditEmailProviderItem) return
        name.text = data.title
        checkBox.contentDescription = "Provider: " + data.title
        photo.setImageResource(data.icon)

        // The checkbox ignores taps itself, so the row click below is the only way to toggle it.
        checkBox.isClickable = false
        checkBox.isChecked = isSelected

        // The listener is set on each bind, so a recycled holder reports for its current item.
        llitem.setOnClickListener {
            checkBox.isChecked = checkBox.isChecked.not()
            listener.onEmailProviderChecked(data, checkBox.isChecked)
        }

    }
}
