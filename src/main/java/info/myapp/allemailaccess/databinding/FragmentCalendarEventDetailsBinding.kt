/*
 * Binds fragment_calendar_event_details: inflate inflates the layout, and bind finds the two
 * editable fields, the date and time texts and the three buttons by id. bind then wraps the
 * ad_view subtree in LayoutAdViewBinding.
 */
package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import info.myapp.allemailaccess.R

/** Views of fragment_calendar_event_details: the event's fields, its buttons and an ad. */
class FragmentCalendarEventDetailsBinding(
    val root: View,
    val eventTileTv: EditText,
    val calendarDescriptionEt: EditText,
    val eventDateTimeTv: TextView,
    val calendarEventTimeTv: TextView,
    val calendarBtnSave: Button,
    val calendarBtnCancel: Button,
    val calendarBtnCancelWithoutChange: Button,
    val adAdView: LayoutAdViewBinding,
) {
    companion object {
        /**
         * Arguments are positional and follow the constructor order. Swapping two ids of the same
         * view type, such as the save and cancel buttons, would still compile but wire the wrong
         * view.
         */
        fun bind(root: View) = FragmentCalendarEventDetailsBinding(
            root, root.findViewById(R.id.event_tile_tv), root.findViewById(R.id.calendar_description_et),
            root.findViewById(R.id.event_date_time_tv), root.findViewById(R.id.calendar_event_time_tv),
            root.findViewById(R.id.calendar_btn_save), root.findViewById(R.id.calendar_btn_cancel),
            root.findViewById(R.id.calendar_btn_cancel_without_change),
            LayoutAdViewBinding.bind(root.findViewById(R.id.ad_view))
        )

        /**
         * With attach true the inflater returns parent, so bind would search parent rather than
         * the new layout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_calendar_event_details, parent, attach))
    }
}
