/*
 * Room DAO for the calendar_events table. It offers suspend writes and a lookup by id, plus a Flow
 * range query that the calendar view models split into days.
 */
package info.myapp.allemailaccess.calendar.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDAO {
    /** Returns the generated id. */
    @Insert
    suspend fun insert(event: CalendarEvents): Long

    /**
     * Matches the row by the primary key eventId; an id with no row changes nothing.
     */
    @Update
    suspend fun update(event: CalendarEvents)

    @Delete
    suspend fun delete(event: CalendarEvents)

    /**
     * Null when no row has this id, for example after the event was deleted.
     */
    @Query("SELECT * FROM calendar_events WHERE eventId = :eventId")
    suspend fun getEventById(eventId: Int): CalendarEvents?

    /** Events starting in [from, until), earliest first; emits again on every change. */
    @Query(
        "SELECT * FROM calendar_events WHERE dateTimeInMillis >= :from AND dateTimeInMillis < :until " +
            "ORDER BY dateTimeInMillis"
    )
    fun getEventsBetween(from: Long, until: Long): Flow<List<CalendarEvents>>
}
