package info.myapp.allemailaccess.calendar.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import info.myapp.allemailaccess.calendar.ui.CalendarPagerFragment

/**
 * Month pages, each a month offset from the current month (0). Starts with the current month and
 * the 11 after it; the offset is also the page's item id, so pages keep their fragments when
 * months are inserted before them.
 */
class CalendarPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    val monthIndices = ArrayList<Long>((0L..11L).toList())

    override fun getItemCount() = monthIndices.size

    override fun createFragment(position: Int): Fragment = CalendarPagerFragment(monthIndices[position].toInt())

    override fun getItemId(position: Int) = monthIndices[position]

    override fun containsItem(itemId: Long) = itemId in monthIndices

    /** Adds the 12 months after the last one. */
    fun append12Months() {
        val last = monthIndices.last()
        monthIndices.addAll((last + 1..last + 12).toList())
        notifyItemRangeInserted(monthIndices.size - 12, 12)
    }

    /** Adds the 12 months before the first one; the pages shown keep their months. */
    fun insert12Months() {
        val first = monthIndices.first()
        monthIndices.addAll(0, (first - 12 until first).toList())
        notifyItemRangeInserted(0, 12)
    }
}
