/*
 * Receives the scheduled alarm broadcast and calls ThirdParties.sendStats. It then stores the
 * current time under DAUAlarmManagerHelper.TIMESTAMP_OF_LAST_RUN, which registerAlarm reads to
 * decide the first trigger time.
 */
package info.myapp.allemailaccess.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import java.util.Calendar

/**
 * Invoked by Android when an alarm is triggered
 */
class DAUAlarmReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = DAUAlarmReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {

        Log.d(TAG, "DAUAlarm broadcast received, starting alarm")
        ThirdParties.sendStats(context)
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The timestamp is written only after sendStats returns, and apply saves it
        // asynchronously.
        prefs.edit()
            .putLong(
                DAUAlarmManagerHelper.TIMESTAMP_OF_LAST_RUN,
                Calendar.getInstance().timeInMillis
            ).apply()
    }
}
