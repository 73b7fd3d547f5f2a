package info.myapp.allemailaccess.calendar

import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar

/** Whether the device shows times in 24-hour format. */
fun Context.is24HourFormat(): Boolean = DateFormat.is24HourFormat(this)

/** Moves this calendar to 00:00:00.000 of its day. */
fun Calendar.setMidnight() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/**
 * The local midnights from [from] (a midnight) up to and including [until]; consecutive entries
 * bound one day each, whatever its length (DST days are 23 or 25 hours).
 */
internal fun dayStarts(from: Long, until: Long): List<Long> {
    val day = Calendar.getInstance().apply { timeInMillis = from }
    val days = ArrayList<Long>()
    while (day.timeInMillis <= until) {
        days.add(day.timeInMillis)
        day.add(Calendar.DAY_OF_MONTH, 1)
    }
    return days
}
