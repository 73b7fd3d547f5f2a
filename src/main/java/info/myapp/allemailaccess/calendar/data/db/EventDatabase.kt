/*
 * Room database holding only the calendar_events table, built once per process through
 * getDatabase.
 */
package info.myapp.allemailaccess.calendar.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

/**
 * Schema version 1; with exportSchema false, Room writes no schema file.
 */
@Database(entities = [CalendarEvents::class], version = 1, exportSchema = false)
abstract class EventDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDAO

    companion object {
        @Volatile
        private var INSTANCE: EventDatabase? = null

        fun getDatabase(context: Context): EventDatabase {
            // The volatile read skips the lock once the database is built. The second check inside
            // the lock stops two threads from building two instances.
            return INSTANCE ?: synchronized(this) {
                // The application context keeps the singleton from holding an activity.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    EventDatabase::class.java,
                    "event_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
