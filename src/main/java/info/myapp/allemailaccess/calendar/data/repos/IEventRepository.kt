package info.myapp.allemailaccess.calendar.data.repos

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import kotlinx.coroutines.flow.Flow

interface IEventRepository {
    /** Events starting in [from, until), earliest first. */
    fun getEventsBetween(from: Long, until: Long): Flow<List<CalendarEvents>>

    /** Returns the generated id. */
    suspend fun insertEvent(event: CalendarEvents): Long

    suspend fun updateEvent(event: CalendarEvents)

    suspend fun deleteEvent(event: CalendarEvents)
}
