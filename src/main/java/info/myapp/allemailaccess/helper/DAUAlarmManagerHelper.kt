/*
 * Schedules a repeating, inexact daily RTC_WAKEUP broadcast to DAUAlarmReceiver, unless a matching
 * PendingIntent already exists. registerAlarm first checks for one through alarmRegistered. If
 * none is found, it picks the first trigger time from dauAlreadySentToday, which compares the
 * stored TIMESTAMP_OF_LAST_RUN with today's date. The receiver writes that timestamp after each
 * run, so both files share the preference key and its meaning.
 */
package info.myapp.allemailaccess.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.util.Log
import androidx.preference.PreferenceManager
import java.util.Calendar

/**
 * Helper class to create and handle the alarm manager that will (eventually) send at least once
 * per 24 hours
 */
object DAUAlarmManagerHelper {

    private val TAG = DAUAlarmManagerHelper::class.java.simpleName

    /**
     * Preference key for the epoch-millisecond time of the last receiver run; DAUAlarmReceiver
     * writes it and dauAlreadySentToday reads it.
     */
    const val TIMESTAMP_OF_LAST_RUN = "dau_timestamp_of_last_run"

    /**
     * Request code 0 and the DAUAlarmReceiver target must match those in registerAlarm for the
     * lookup to find the alarm; FLAG_NO_CREATE makes getBroadcast return null instead of creating
     * a new PendingIntent.
     */
    private fun alarmRegistered(context: Context): Boolean {
        val alarmPendingIntent: PendingIntent? = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, DAUAlarmReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )

        return alarmPendingIntent != null
    }

    private fun dauAlreadySentToday(context: Context): Boolean {
        val timeStampOfLastRun: Long =
            PreferenceManager.getDefaultSharedPreferences(context).getLong(TIMESTAMP_OF_LAST_RUN, 0)
        // A missing key reads as 0, which counts as never run.
        if (timeStampOfLastRun == 0L) {
            return false
        } else {
            val currentDate: Calendar = Calendar.getInstance()
            val lastRunDate: Calendar = Calendar.getInstance()

            currentDate.setTimeInMillis(System.currentTimeMillis())
            lastRunDate.setTimeInMillis(timeStampOfLastRun)

            // Both day-of-year and year must match in the default time zone, so 1 March of two
            // different years does not count as the same day.
            return (currentDate.get(Calendar.DAY_OF_YEAR) == lastRunDate.get(Calendar.DAY_OF_YEAR)) &&
                    (currentDate.get(Calendar.YEAR) == lastRunDate.get(Calendar.YEAR))
        }
    }

    @JvmStatic
    fun registerAlarm(context: Context) {
        if (!alarmRegistered(context)) {
            Log.d(TAG, "registerAlarm: ")
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, and the same request code
            // and target keep it findable by alarmRegistered.
            val alarmIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, DAUAlarmReceiver::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTimeInMillis(System.currentTimeMillis())
            // The as? cast gives null if the service is not an AlarmManager, and then neither
            // schedule call runs.
            val alarmMgr: AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // Example: if the last run was earlier today and it is now 10:00, the first trigger is
            // 10:00 tomorrow; otherwise it is 10:02 today, and after that it repeats roughly
            // daily.
            if (dauAlreadySentToday(context)) {
                Log.d(TAG, "registerAlarm: add a day to the alarm")
                // DAU has run today, we will register an alarm with a 1 day delay.
                alarmMgr?.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP, calendar.timeInMillis + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, alarmIntent
                )
            } else {
                Log.d(TAG, "registerAlarm: add some minutes to alarm")
                // DAU has not run today, we will register an alarm with a 2 minute delay.
                calendar.add(Calendar.MINUTE, 2)
                alarmMgr?.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
                    AlarmManager.INTERVAL_DAY, alarmIntent
                )
            }
            Log.d(
                TAG, "registerAlarm: date = " +
                        DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar)
                            .toString()
            )
        } else {
            Log.d(TAG, "registerAlarm: already registered")
        }
    }
}
