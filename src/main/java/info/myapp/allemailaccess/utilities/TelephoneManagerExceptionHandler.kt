package info.myapp.allemailaccess.utilities

import android.content.Context
import android.util.Log

/**
 * On Android Q, TelephonyManager throws a SecurityException from background threads for apps
 * without the phone permission; that one is swallowed. Every other exception goes to the handler
 * that was in place before.
 */
class TelephoneManagerExceptionHandler(private val context: Context) : Thread.UncaughtExceptionHandler {
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (throwable is SecurityException &&
            throwable.stackTrace.any { it.className.contains("TelephonyManager") }
        ) {
            Log.w("TelephonyException", "Ignored in ${context.packageName}", throwable)
            return
        }
        previousHandler?.uncaughtException(thread, throwable)
    }
}
