/*
 * Contains app-level Android helpers. On each launch, the stored version code in default shared
 * preferences is compared with the installed one, which is read through getVersionCode. Other
 * helpers convert dp to pixels, hide the soft keyboard and push one privacy consent result to
 * tracking and the ad manager.
 */
package info.myapp.allemailaccess.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.preference.PreferenceManager
import com.calldorado.Calldorado
import com.calldorado.optin.OptinApi
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.helper.ThirdParties

fun handleVersionUpgrade(context: Context) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    // The default of 0 means a fresh install also counts as older than 1369.
    val lastVersionCode = preferences.getInt("last_version", 0)
    val currentVersionCode = context.getVersionCode()

    if (lastVersionCode < 1369) {
        // stored version is older than 1369, so reset the remote config.
        FirebaseRemoteConfig.getInstance().reset()
    }

    // This is written after the check, so the next launch compares against the current code. If
    // getVersionCode falls back to 0, 0 is stored and the reset repeats.
    preferences.edit().putInt("last_version", currentVersionCode).apply()
}

fun Context.getVersionCode(): Int {
    try {
        return packageManager.getPackageInfo(packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    // Returns 0 when the package lookup fails.
    return 0
}

fun dpToPx(dp: Int): Int {
    // Uses the system display density, not a particular Context. For example, 10 dp at density
    // 2.75 gives 27.5, which is truncated to 27.
    val density = Resources.getSystem().displayMetrics.density
    return (dp * density).toInt()
}

fun hideKeyboard(view: View) {
    val imm: InputMethodManager =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun applyPrivacyConsent(context: Context) {
    val legality = OptinApi.Legality.b(context)

    ThirdParties.startTracking(context)
    // Receives the negation of legality, while the ad manager below receives legality itself.
    Calldorado.c(context, !legality)

    // This step is skipped when no application instance is available.
    AllEmailAccessApplication.getInstance()?.withAdManager {
        it.setDoNotSellMyData(legality)
    }
}
