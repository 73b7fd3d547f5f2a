package info.myapp.allemailaccess.templates.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved email template. Room numbers a new one when [id] is 0.
 */
@Entity(tableName = "templates")
data class Template(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val content: String,
    val icon: TemplateIcon = TemplateIcon.DEFAULT
)
