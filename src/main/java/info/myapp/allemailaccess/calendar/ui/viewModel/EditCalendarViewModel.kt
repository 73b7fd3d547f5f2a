package info.myapp.allemailaccess.calendar.ui.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.command.CalendarEventDetailsCommand
import info.myapp.allemailaccess.calendar.command.CalendarEventDetailsCommand.*
import info.myapp.allemailaccess.calendar.command.OneShotEvent
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.model.EventType
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.calendar.setMidnight
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Calendar
import java.util.TimeZone

/**
 * State of the event details screen: the day, the start and end time (hour, minute) on that day,
 * and whether the event came from its notification. Results reach the screen as commands.
 */
class EditCalendarViewModel(
    private val repository: IEventRepository,
    private val dateHelper: DateHelper,
) : ViewModel() {
    private val command = MutableLiveData<OneShotEvent<CalendarEventDetailsCommand>>()
    val mCalendarCommand: LiveData<OneShotEvent<CalendarEventDetailsCommand>> = command
    private val queue = ArrayDeque<CalendarEventDetailsCommand>()
    private var sending = false

    private var eventDate: Long? = null
    private var startTime: Pair<Int, Int>? = null
    private var endTime: Pair<Int, Int>? = null
    private var fromNotification = false
    private var notifiedEvent: CalendarEvents? = null
    var editedEvent = CalendarEvents(-1, "", 0, 0, 0, "", EventType.Event.type)

    init {
        // A new details screen starts without unsaved edits.
        CalendarEventDetailsActivity.mPerformBack = false
    }

    /**
     * Commands sent while the screen handles one (it sets times on AssignEventDate) are queued and
     * follow it in order; a nested setValue would let LiveData skip all but the last.
     */
    private fun send(next: CalendarEventDetailsCommand) {
        queue.addLast(next)
        if (sending) return
        sending = true
        while (queue.isNotEmpty()) command.value = OneShotEvent(queue.removeFirst())
        sending = false
    }

    /** [time] on the event's day; hours past 23 run into the next day. */
    private fun millisAt(time: Pair<Int, Int>) = Calendar.getInstance().apply {
        timeInMillis = eventDate ?: 0
        set(Calendar.HOUR_OF_DAY, time.first)
        set(Calendar.MINUTE, time.second)
    }.timeInMillis

    private fun buildEvent(id: Int, title: String, note: String): CalendarEvents? {
        if (eventDate == null) return null
        val start = millisAt(startTime ?: return null)
        val end = millisAt(endTime ?: return null)
        return CalendarEvents(id, title, start, end - start, start, note, EventType.Event.type)
    }

    /** Takes the local day of [dateInMillis]. */
    fun setEventDate(dateInMillis: Long) {
        val date = Calendar.getInstance().apply { timeInMillis = dateInMillis; setMidnight() }.timeInMillis
        eventDate = date
        send(AssignEventDate(dateHelper.formatDate(date)))
        timesChanged()
    }

    /** The date picker's selection, the UTC midnight of the picked day: takes that day here. */
    fun setPickedDate(utcMidnight: Long) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcMidnight }
        setEventDate(Calendar.getInstance().apply {
            clear()
            set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis)
    }

    /** A start at or after the current end drops the end, which is picked next. */
    fun setEventStartTime(hour: Int, minute: Int) {
        val start = hour to minute
        startTime = start
        endTime?.let { if (millisAt(it) <= millisAt(start)) endTime = null }
        timesChanged()
    }

    /** An end not after the start is refused with ShowErrorTimePicker; 00:00 ends the day. */
    fun setEventEndTime(hour: Int, minute: Int) {
        val start = startTime ?: return send(ShowErrorTimeMissing)
        val end = (if (hour == 0 && minute == 0) 24 else hour) to minute
        if (millisAt(end) <= millisAt(start)) return send(ShowErrorTimePicker)
        endTime = end
        timesChanged()
    }

    private fun timesChanged() {
        val start = startTime ?: return
        val end = endTime
        send(AssignEventTimeRange(
            if (end == null) dateHelper.formatTime(millisAt(start))
            else dateHelper.formatTimeRange(millisAt(start), millisAt(end))
        ))
        if (fromNotification) {
            val timed = buildEvent(editedEvent.eventId, editedEvent.title, editedEvent.note) ?: return
            compareTwoEvents(notifiedEvent, timed)
        }
    }

    /**
     * Saves a new event (id -1) or updates event [id]. The write finishes before this returns, so
     * ShowSuccessfulInsertion, carrying the stored event and its id, reaches the screen before the
     * caller finishes the activity.
     */
    fun saveEvent(id: Int = -1, title: String, description: String) {
        if (eventDate == null) return send(ShowErrorDateMissing)
        val event = buildEvent(if (id == -1) 0 else id, title, description)
            ?: return send(ShowErrorTimeMissing)
        val saved = runBlocking(Dispatchers.IO) {
            if (id == -1) event.copy(eventId = repository.insertEvent(event).toInt())
            else event.also { repository.updateEvent(it) }
        }
        send(ShowSuccessfulInsertion(saved))
    }

    fun deleteEvent(event: CalendarEvents) {
        viewModelScope.launch {
            repository.deleteEvent(event)
            send(ShowSuccessfulDeletion)
        }
    }

    /** Marks the screen as opened from [event]'s notification; edits are compared with [event]. */
    fun getEventFromNotification(event: CalendarEvents) {
        if (!fromNotification) {
            fromNotification = true
            notifiedEvent = event
            editedEvent = event
        }
        compareTwoEvents(notifiedEvent, editedEvent)
    }

    fun getEventFromNotification(): Boolean = fromNotification

    fun compareTwoEvents(original: CalendarEvents?, edited: CalendarEvents) {
        editedEvent = edited
        send(EditEventFromNotification(original != edited))
    }

    fun eventEdited(edited: Boolean) {
        CalendarEventDetailsActivity.mPerformBack = edited
    }
}
