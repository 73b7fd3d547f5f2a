/*
 * Builds one month page's grid once, in init, and then maps each emission of the repository Flow
 * onto it. The grid runs from the Sunday on or before the 1st to the Sunday after the month's last
 * week. Each day takes the events that start within it.
 */
package info.myapp.allemailaccess.calendar.ui.viewModel

import androidx.lifecycle.ViewModel
import info.myapp.allemailaccess.calendar.data.model.CalendarDay
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.calendar.dayStarts
import info.myapp.allemailaccess.calendar.setMidnight
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Calendar

/**
 * Grid of the month [monthIndex] months after the current one: whole weeks from Sunday to
 * Saturday, each day with its events.
 */
class CalendarPagerViewModel(monthIndex: Int, repository: IEventRepository) : ViewModel() {
    val calendarDays: Flow<List<CalendarDay>>

    init {
        val month = Calendar.getInstance().apply {
            setMidnight()
            set(Calendar.DAY_OF_MONTH, 1)
            // Day 1 is set before months are added, so the date never overflows; 31 January plus
            // one month would otherwise spill into March.
            add(Calendar.MONTH, monthIndex)
        }
        val first = (month.clone() as Calendar).apply {
            // Steps back to Sunday. For a 1st on a Wednesday (4), this adds 1 − 4 = −3 days.
            add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - get(Calendar.DAY_OF_WEEK))
        }
        // The Sunday after the month's last week, the grid's exclusive end.
        val end = (month.clone() as Calendar).apply {
            add(Calendar.MONTH, 1)
            // Counts from the next month's 1st. A Wednesday gives (7 − 4 + 1) % 7 = 4 days to
            // reach Sunday, and a Sunday gives (7 − 1 + 1) % 7 = 0, so it stays.
            add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - get(Calendar.DAY_OF_WEEK) + 1) % 7)
        }
        // Today's midnight, compared with each day's midnight to mark the current cell.
        val today = Calendar.getInstance().apply { setMidnight() }.timeInMillis
        // end is included, so zipWithNext yields exactly the grid's days; five weeks give 36
        // entries and 35 cells.
        val days = dayStarts(first.timeInMillis, end.timeInMillis)
        calendarDays = repository.getEventsBetween(first.timeInMillis, end.timeInMillis).map { events ->
            days.zipWithNext { day, next ->
                val inMonth = Calendar.getInstance().apply { timeInMillis = day }
                    .get(Calendar.MONTH) == month.get(Calendar.MONTH)
                CalendarDay(day, events.filter { it.dateTimeInMillis in day until next }, inMonth, day == today)
            }
        }
    }
}
