/*
 * Binds fragment_calendar: inflate inflates the layout, and bind finds the pager, title and
 * buttons under its root and wraps the ad_view subtree in LayoutAdViewBinding.
 */
package info.myapp.allemailaccess.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import info.myapp.allemailaccess.R

/** Views of fragment_calendar: month title and buttons, the month pager and an ad. */
class FragmentCalendarBinding(
    val root: View,
    val monthPager: ViewPager2,
    val modeButton: View,
    val addEventButton: View,
    val monthTitle: TextView,
    val adView: LayoutAdViewBinding,
) {
    companion object {
        /**
         * Arguments follow constructor order; both buttons are typed as plain View, so any view
         * class with those ids fits.
         */
        fun bind(root: View) = FragmentCalendarBinding(
            root, root.findViewById(R.id.month_pager), root.findViewById(R.id.mode_button),
            root.findViewById(R.id.add_event_button), root.findViewById(R.id.month_title),
            LayoutAdViewBinding.bind(root.findViewById(R.id.ad_view))
        )

        /**
         * With attach true the inflater returns parent, so bind searches parent instead of the new
         * layout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            bind(inflater.inflate(R.layout.fragment_calendar, parent, attach))
    }
}
