// Stand-in for com.calldorado.optin.PreferencesManager: the opt-in's settings in the app's default
// SharedPreferences. guideType picks the overlay guide (0 = the simple one), strategy names the
// opt-in strategy shown ("" when none).
package com.calldorado.optin

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class PreferencesManager private constructor(private val prefs: SharedPreferences) {
    var guideType: Long
        get() = prefs.getLong("optin_guide_type", 0L)
        set(value) = prefs.edit().putLong("optin_guide_type", value).apply()

    var strategy: String
        get() = prefs.getString("optin_strategy", "") ?: ""
        set(value) = prefs.edit().putString("optin_strategy", value).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) =
            PreferencesManager(PreferenceManager.getDefaultSharedPreferences(context))
    }
}
