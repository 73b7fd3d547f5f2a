/*
 * Binds CalendarDay cells to the month grid. Each cell shows its day number, coloured by whether
 * the day lies in the shown month, a background marking today, and one inflated TextView per
 * event. Taps on a cell go to onDay and taps on an event row go to onEvent. updateDays swaps the
 * whole list, and cell heights are fixed when the holders are created.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.data.model.CalendarDay
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

/** Cells of the month grid: the day number and the titles of its events. */
class CalendarAdapter(
    private var days: List<CalendarDay>,
    private val onDay: (CalendarDay) -> Unit,
    private val onEvent: (CalendarEvents) -> Unit,
) : RecyclerView.Adapter<CalendarAdapter.DayHolder>() {

    class DayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayNumber: TextView = view.findViewById(R.id.calendar_day_number)
        val events: LinearLayout = view.findViewById(R.id.calendar_day_events)
    }

    /**
     * Replaces the list and rebinds every cell without diffing, so any change redraws the whole
     * grid.
     */
    fun updateDays(days: List<CalendarDay>) {
        this.days = days
        notifyDataSetChanged()
    }

    override fun getItemCount() = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
        // For example, 42 days make 6 weeks, so a grid 600 pixels high gives each cell 100 pixels;
        // a list shorter than 7 days divides by 1.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_day, parent, false)
        // The weeks share the grid's height when it is known.
        if (parent.measuredHeight > 0) view.layoutParams.height = parent.measuredHeight / (days.size / 7).coerceAtLeast(1)
        return DayHolder(view)
    }

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val day = days[position]
        val context = holder.itemView.context
        // Only the day of month of the cell's midnight, formatted in the default locale.
        holder.dayNumber.text = DateHelper.format("d", day.date)
        holder.dayNumber.setTextColor(ContextCompat.getColor(context,
            if (day.isInMonth) R.color.calendar_day_text else R.color.calendar_other_month_text))
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
            if (day.isToday) R.color.calendar_today_background else R.color.white))
        // The listener is set again on each bind, so a recycled holder reports the day it now
        // shows.
        holder.itemView.setOnClickListener { onDay(day) }
        // Removes the event rows left from the day this recycled holder showed before, so events
        // are never duplicated.
        holder.events.removeAllViews()
        day.events.forEach { event ->
            val item = LayoutInflater.from(context).inflate(R.layout.item_calendar_event, holder.events, false) as TextView
            item.text = event.title
            item.setOnClickListener { onEvent(event) }
            holder.events.addView(item)
        }
    }
}
