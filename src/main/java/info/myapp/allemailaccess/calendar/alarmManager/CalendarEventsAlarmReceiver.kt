/*
 * Handles an event alarm set by CalendarEventsAlarmHelper. It reads the event id from the intent,
 * looks the event up in Room on an IO coroutine, and then builds and posts the notification.
 * goAsync keeps the broadcast open until that lookup ends. The event id serves as both the
 * notification id and the content PendingIntent request code, so each event has one of each.
 */
package info.myapp.allemailaccess.calendar.alarmManager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.data.db.EventDatabase
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Posts the notification of the event whose alarm fired; tapping it opens the event's details
 * with "event" and "notification" = true. An event deleted since the alarm was set posts nothing.
 */
class CalendarEventsAlarmReceiver : BroadcastReceiver() {
    companion object {
        /**
         * The same id creates the channel and builds the notification, so the two must match.
         */
        const val CHANNEL_ID = "calendar_events"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The value is -1 when the extra is missing. The lookup then finds no row unless one is
        // stored under that id, and a null result posts nothing.
        val eventId = intent.getIntExtra(CalendarEventsAlarmHelper.EXTRA_EVENT_ID, -1)
        // Lets onReceive return while the coroutine works. Calling finish in the finally block
        // releases the broadcast even if the lookup throws.
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                EventDatabase.getDatabase(context).eventDao().getEventById(eventId)?.let { notify(context, it) }
            } finally {
                // Null when onReceive is called directly rather than for a broadcast.
                result?.finish()
            }
        }
    }

    private fun notify(context: Context, event: CalendarEvents) {
        // Channels exist only from Android 8. Creating an existing channel again keeps the
        // importance it already has, so doing it on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.calendar_channel_name),
                    NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val open = Intent(context, CalendarEventDetailsActivity::class.java)
            .putExtra("event", event)
            .putExtra("notification", true)
        // Because the request code is the event id, FLAG_UPDATE_CURRENT refreshes only this
        // event's extras and leaves other events' intents untouched.
        val content = PendingIntent.getActivity(
            context, event.eventId, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_my_calendar)
            .setContentTitle(event.title)
            .setContentText(DateHelper(context).run {
                // Gives text such as "9:00 AM - 10:30 AM", from the start and the start plus
                // duration, in the device's hour format.
                formatTimeRange(event.dateTimeInMillis, event.dateTimeInMillis + event.durationInMillis)
            })
            .setContentIntent(content)
            .setAutoCancel(true)
            .build()
        // A second notification for the same event replaces the first, because both use the same
        // id.
        NotificationManagerCompat.from(context).notify(event.eventId, notification)
    }
}
