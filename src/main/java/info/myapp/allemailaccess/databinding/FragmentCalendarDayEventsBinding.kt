/*
 * Binds fragment_calendar_day_events: inflate inflates the layout, and bind finds the day list,
 * the grid toggle, the add button and the month title by id. bind then hands the ad_view subtree
 * to LayoutAdViewBinding.
 */
package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R

/** Views of fragment_calendar_day_events: month title and buttons, the day list and an ad. */
class FragmentCalendarDayEventsBinding(
    val root: View,
    val calendarDayEventRecycler: RecyclerView,
    val calendarDayEventsImgDisplayCalendarGrid: View,
    val addEventButton: View,
    val calendarDayEventsTvMonth: TextView,
    val adAdView: LayoutAdViewBinding,
) {
    companion object {
        /**
         * The grid toggle and add button are typed as plain View, so the layout may use any view
         * class for them; every id must exist under root.
         */
        fun bind(root: View) = FragmentCalendarDayEventsBinding(
            root, root.findViewById(R.id.calendar_day_event_recycler),
            root.findViewById(R.id.calendar_day_events_img_display_calendar_grid),
            root.findViewById(R.id.add_event_button), root.findViewById(R.id.calendar_day_events_tv_month),
            LayoutAdViewBinding.bind(root.findViewById(R.id.ad_view))
        )

        /**
         * With attach true the inflater returns parent, so the lookups would run on parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_calendar_day_events, parent, attach))
    }
}
