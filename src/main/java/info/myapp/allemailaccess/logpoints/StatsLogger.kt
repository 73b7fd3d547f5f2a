package info.myapp.allemailaccess.logpoints

import android.util.Log

object StatsLogger {
    private const val TAG = "StatsLogger"

    /** Whether stats logging is on: set with `setprop log.tag.StatsLogger DEBUG`. */
    @JvmStatic
    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)
}
