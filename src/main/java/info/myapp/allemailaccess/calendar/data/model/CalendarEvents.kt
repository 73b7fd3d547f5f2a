/*
 * Room entity that is also Parcelable, so the alarm receiver can pass it as an intent extra.
 * writeToParcel and CREATOR must use the same field order: id, title, three longs, note, type.
 */
package info.myapp.allemailaccess.calendar.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored calendar event. eventId -1 marks an event not saved yet; Room generates the id on
 * insert when it is 0.
 */
@Entity(tableName = "calendar_events")
data class CalendarEvents(
    @PrimaryKey(autoGenerate = true) val eventId: Int,
    val title: String,
    val dateTimeInMillis: Long,
    val durationInMillis: Long,
    val notificationTimeMillis: Long,
    val note: String,
    val type: Int,
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The three longs sit next to each other, so swapping any two here or in createFromParcel
     * would not fail but would mix up start, duration and notification time.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(eventId)
        dest.writeString(title)
        dest.writeLong(dateTimeInMillis)
        dest.writeLong(durationInMillis)
        dest.writeLong(notificationTimeMillis)
        dest.writeString(note)
        dest.writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalendarEvents> {
            // A null string reads back as an empty string.
            override fun createFromParcel(p: Parcel) = CalendarEvents(
                p.readInt(), p.readString() ?: "", p.readLong(), p.readLong(), p.readLong(),
                p.readString() ?: "", p.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<CalendarEvents>(size)
        }
    }
}
