/*
 * Binds fragment_calendar_pager: inflate inflates the layout, and bind finds the seven weekday
 * headers and the month grid by id under that root.
 */
package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R

/** Views of fragment_calendar_pager: the weekday headers, Sunday first, over the month grid. */
class FragmentCalendarPagerBinding(
    val root: View,
    val sundayTv: TextView,
    val mondayTv: TextView,
    val tuesdayTv: TextView,
    val wednesdayTv: TextView,
    val thursdayTv: TextView,
    val fridayTv: TextView,
    val saturdayTv: TextView,
    val calendarGridView: RecyclerView,
) {
    companion object {
        /**
         * The headers are passed Sunday to Saturday, matching the constructor. Because all seven
         * are TextView, a swapped id would still compile but label the wrong column.
         */
        fun bind(root: View) = FragmentCalendarPagerBinding(
            root, root.findViewById(R.id.sunday_tv), root.findViewById(R.id.monday_tv),
            root.findViewById(R.id.tuesday_tv), root.findViewById(R.id.wednesday_tv),
            root.findViewById(R.id.thursday_tv), root.findViewById(R.id.friday_tv),
            root.findViewById(R.id.saturday_tv), root.findViewById(R.id.calendar_grid_view)
        )

        /**
         * With attach true the inflater returns parent, so the ids would be looked up on parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_calendar_pager, parent, attach))
    }
}
