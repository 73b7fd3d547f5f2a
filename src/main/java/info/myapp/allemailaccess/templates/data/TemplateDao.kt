package info.myapp.allemailaccess.templates.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TemplateDao {
    /** Emits the whole list again after every change, oldest template first. */
    @Query("SELECT * FROM templates ORDER BY id")
    fun getAll(): Flow<List<Template>>

    @Insert
    suspend fun insert(template: Template)

    @Update
    suspend fun update(template: Template)
}
