/*
 * Keeps one process-wide Room database of Template rows, with Converters applied to their fields,
 * and callers reach the rows through templateDao. When the schema version rises, existing tables
 * are dropped and recreated instead of migrated, so stored templates are lost.
 */
package info.myapp.allemailaccess.templates.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [Template::class], version = 3, exportSchema = false)
@TypeConverters(Converters::class)
abstract class TemplateDatabase : RoomDatabase() {
    abstract fun templateDao(): TemplateDao

    companion object {
        @Volatile
        private var INSTANCE: TemplateDatabase? = null

        fun getDatabase(context: Context): TemplateDatabase {
            // Unlocked read of the volatile field; callers finding it null enter the lock, and the
            // first of them builds.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TemplateDatabase::class.java,
                    "template_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
