package info.myapp.allemailaccess.templates.data

import androidx.room.TypeConverter

/**
 * Stores a TemplateIcon as its ordinal; an unknown ordinal reads back as DEFAULT.
 */
class Converters {
    @TypeConverter
    fun fromTemplateIcon(icon: TemplateIcon): Int = icon.ordinal

    @TypeConverter
    fun toTemplateIcon(ordinal: Int): TemplateIcon = TemplateIcon.fromOrdinal(ordinal)
}
