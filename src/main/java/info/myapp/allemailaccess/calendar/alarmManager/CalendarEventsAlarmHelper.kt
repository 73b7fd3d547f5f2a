package info.myapp.allemailaccess.calendar.alarmManager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

/** Schedules the notification of an event at its notificationTimeMillis. */
object CalendarEventsAlarmHelper {
    const val EXTRA_EVENT_ID = "event_id"

    /**
     * One alarm per event id: saving the event again moves its alarm. A time already past sets
     * nothing and drops the event's earlier alarm. Only the id travels with the alarm; the
     * receiver reads the event as stored then.
     */
    fun setAlarm(context: Context, event: CalendarEvents) {
        val intent = Intent(context, CalendarEventsAlarmReceiver::class.java)
            .putExtra(EXTRA_EVENT_ID, event.eventId)
        val pending = PendingIntent.getBroadcast(
            context, event.eventId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (event.notificationTimeMillis <= System.currentTimeMillis()) return alarmManager.cancel(pending)
        // Exact alarms need the user's permission from Android 12; without it the time is inexact.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, event.notificationTimeMillis, pending)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, event.notificationTimeMillis, pending)
        }
    }
}
