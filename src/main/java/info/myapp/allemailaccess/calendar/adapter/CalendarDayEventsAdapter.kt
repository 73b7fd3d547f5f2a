/*
 * Lists CalendarDayEvent days. Each row holds the long date and one TextView per event showing its
 * start time, end time and title. Times use the pattern picked by is24h when the adapter is built,
 * not the device setting at bind time. updateList replaces the data and redraws all rows, and taps
 * on an event go to onClick.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.CalendarDayEvent

/** One row per day: its date, then its events as "start - end  title" (or a no-events line). */
class CalendarDayEventsAdapter(
    private var list: List<CalendarDayEvent>,
    private val is24h: Boolean,
    private val onClick: (CalendarEvents) -> Unit,
) : RecyclerView.Adapter<CalendarDayEventsAdapter.DayHolder>() {

    class DayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.calendar_day_event_date)
        val events: LinearLayout = view.findViewById(R.id.calendar_day_event_list)
        val empty: TextView = view.findViewById(R.id.calendar_day_event_empty)
    }

    fun updateList(list: List<CalendarDayEvent>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DayHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_day_event, parent, false)
    )

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val day = list[position]
        // For example, 14:05 shows as "14:05" with is24h and as "2:05 PM" without it.
        val time = DateHelper.timePattern(is24h)
        holder.date.text = DateHelper.format("EEEE, d MMMM", day.date)
        // Clears the rows of the day this recycled holder showed before.
        holder.events.removeAllViews()
        val inflater = LayoutInflater.from(holder.itemView.context)
        // CalendarDayEventViewModel keeps empty days only for its start day, so the line appears
        // for that day alone.
        holder.empty.visibility = if (day.events.isEmpty()) View.VISIBLE else View.GONE
        day.events.forEach { event ->
            val item = inflater.inflate(R.layout.item_calendar_event, holder.events, false) as TextView
            val start = DateHelper.format(time, event.dateTimeInMillis)
            // The end is the start plus the duration. An event at 9:00 lasting 5400000 ms (90
            // minutes) shows "9:00 AM - 10:30 AM" in 12-hour mode.
            val end = DateHelper.format(time, event.dateTimeInMillis + event.durationInMillis)
            item.text = "$start - $end  ${event.title}"
            item.setOnClickListener { onClick(event) }
            holder.events.addView(item)
        }
    }
}
