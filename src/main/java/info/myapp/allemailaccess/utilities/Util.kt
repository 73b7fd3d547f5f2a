package info.myapp.allemailaccess.utilities

object Util {
    /** Stats event sent when a calendar event is saved. */
    const val CALENDAR_EVENT_SAVED = "calendar_event_saved"
}
