package info.myapp.allemailaccess.calendar.data.model

/** One cell of the month grid: the day's midnight, its events, and how the cell is shown. */
data class CalendarDay(
    val date: Long,
    val events: List<CalendarEvents>,
    val isInMonth: Boolean,
    val isToday: Boolean,
)
