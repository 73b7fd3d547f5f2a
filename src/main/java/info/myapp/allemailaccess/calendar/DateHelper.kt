package info.myapp.allemailaccess.calendar

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Date, month and time texts of the calendar screens, in the device's locale and hour format. */
class DateHelper(private val context: Context) {

    /** Title of the month [monthIndex] months after the current one (negative: before). */
    fun getMonthTitle(monthIndex: Int): String = formatMonth(
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            add(Calendar.MONTH, monthIndex)
        }.timeInMillis
    )

    fun formatMonth(millis: Long) = format("LLLL yyyy", millis)

    fun formatDate(millis: Long) = format("EEE, d MMM yyyy", millis)

    fun formatTime(millis: Long) = format(timePattern(context.is24HourFormat()), millis)

    fun formatTimeRange(start: Long, end: Long) = "${formatTime(start)} - ${formatTime(end)}"

    companion object {
        fun timePattern(is24h: Boolean) = if (is24h) "HH:mm" else "h:mm a"

        fun format(pattern: String, millis: Long): String =
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
