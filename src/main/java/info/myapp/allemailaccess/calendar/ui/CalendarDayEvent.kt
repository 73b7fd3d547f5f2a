package info.myapp.allemailaccess.calendar.ui

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

/** One day of the day-events list: the day's midnight and its events in time order. */
data class CalendarDayEvent(val date: Long, val events: List<CalendarEvents>)
