/*
 * Helpers for activity start-up. getFormattedText renders a formatted string resource as HTML.
 * activityParams gathers the update and connectivity flags that the splash screen uses, and
 * storeOwnerOf casts an activity to ViewModelStoreOwner.
 */
package info.myapp.allemailaccess.utilities

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelStoreOwner

/** The string resource formatted with [args] and rendered as HTML. */
fun Context.getFormattedText(resId: Int, vararg args: Any): CharSequence =
    HtmlCompat.fromHtml(getString(resId, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)

/** What the splash screen needs to know about this start of the app. */
data class ActivityParams(val isInstalledFromUpdate: Boolean, val isInternetAvailable: Boolean)

fun activityParams(activity: Activity): ActivityParams {
    // True only when the last update came after the first install. A fresh install has equal
    // times, and a missing package gives false.
    val isInstalledFromUpdate = try {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        info.lastUpdateTime > info.firstInstallTime
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
    val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    @Suppress("DEPRECATION")
    val isInternetAvailable = connectivity?.activeNetworkInfo?.isConnected == true
    return ActivityParams(isInstalledFromUpdate, isInternetAvailable)
}

/**
 * The as cast throws ClassCastException when the activity is not a ViewModelStoreOwner.
 */
fun storeOwnerOf(activity: Activity): ViewModelStoreOwner = activity as ViewModelStoreOwner
