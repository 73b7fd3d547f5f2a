package info.myapp.allemailaccess.calendar.data.model

/** Kind of a calendar entry, stored as [type] in CalendarEvents.type. */
sealed class EventType(val type: Int) {
    object Event : EventType(0)
}
