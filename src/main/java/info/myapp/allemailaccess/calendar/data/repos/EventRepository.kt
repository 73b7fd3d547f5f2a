/*
 * Passes each IEventRepository call straight to the EventDAO, with no caching or thread switching.
 */
package info.myapp.allemailaccess.calendar.data.repos

import info.myapp.allemailaccess.calendar.data.db.EventDAO
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

class EventRepository(private val eventDAO: EventDAO) : IEventRepository {
    override fun getEventsBetween(from: Long, until: Long) = eventDAO.getEventsBetween(from, until)

    /**
     * EditCalendarViewModel turns this row id into the saved event's eventId.
     */
    override suspend fun insertEvent(event: CalendarEvents) = eventDAO.insert(event)

    override suspend fun updateEvent(event: CalendarEvents) = eventDAO.update(event)

    override suspend fun deleteEvent(event: CalendarEvents) = eventDAO.delete(event)
}
