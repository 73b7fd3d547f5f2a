package info.myapp.allemailaccess.calendar.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A grid that does not scroll vertically, so the month pager alone takes the swipes. */
class CustomGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically() = false
}
