/*
 * Splits the Room events of one month into CalendarDayEvent days for the day-events list.
 * getEventForCalendarDate builds the month's local midnights once, then redistributes the events
 * over them on each emission of the repository Flow. The method uses its own startDate argument,
 * while getMonthTitle uses the constructor's.
 */
package info.myapp.allemailaccess.calendar.ui.viewModel

import androidx.lifecycle.ViewModel
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.calendar.dayStarts
import info.myapp.allemailaccess.calendar.setMidnight
import info.myapp.allemailaccess.calendar.ui.CalendarDayEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Calendar

/** Events of the month of [startDate], by day. */
class CalendarDayEventViewModel(
    private val startDate: Long,
    private val repository: IEventRepository,
    private val dateHelper: DateHelper,
) : ViewModel() {

    /** The days of that month that have events, plus the day of [startDate] even when empty. */
    fun getEventForCalendarDate(startDate: Long): Flow<List<CalendarDayEvent>> {
        // Midnight is set before the day is changed to 1, so the start is 00:00 on the month's
        // first day.
        val month = Calendar.getInstance().apply {
            timeInMillis = startDate
            setMidnight()
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val from = month.timeInMillis
        // apply changes month in place, which is why from is read first. until becomes the next
        // month's first midnight, for example 1 March 00:00 for February.
        val until = month.apply { add(Calendar.MONTH, 1) }.timeInMillis
        // The list includes until, so the last entry closes the last day. A 28-day February gives
        // 29 entries and 28 pairs.
        val days = dayStarts(from, until)
        return repository.getEventsBetween(from, until).map { events ->
            days.zipWithNext { day, next ->
                CalendarDayEvent(day, events.filter { it.dateTimeInMillis in day until next })
                    .takeIf { it.events.isNotEmpty() || startDate in day until next }
            }.filterNotNull()
        }
    }

    /**
     * Uses the constructor's startDate, not the argument of getEventForCalendarDate.
     */
    fun getMonthTitle(): String = dateHelper.formatMonth(startDate)
}
