package info.myapp.allemailaccess.calendar.command

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

/** What EditCalendarViewModel asks the event details screen to show or do. */
sealed class CalendarEventDetailsCommand {
    data class AssignEventDate(val date: String) : CalendarEventDetailsCommand()
    data class AssignEventTimeRange(val timeRange: String) : CalendarEventDetailsCommand()
    object ShowErrorTimePicker : CalendarEventDetailsCommand()
    object ShowErrorTimeMissing : CalendarEventDetailsCommand()
    object ShowErrorDateMissing : CalendarEventDetailsCommand()
    data class ShowSuccessfulInsertion(val event: CalendarEvents) : CalendarEventDetailsCommand()
    object ShowSuccessfulDeletion : CalendarEventDetailsCommand()

    /** For an event opened from its notification: whether the edit differs from the stored one. */
    data class EditEventFromNotification(val isChanged: Boolean) : CalendarEventDetailsCommand()
}

/** Wraps a value delivered through LiveData so that it is handled only once. */
class OneShotEvent<out T>(private val content: T) {
    private var handled = false

    /** The content the first time it is read, then null. */
    val contentIfNotHandled: T?
        get() = if (handled) null else content.also { handled = true }
}
