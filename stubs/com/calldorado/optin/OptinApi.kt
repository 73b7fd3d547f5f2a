// Stand-in for the Calldorado opt-in's com.calldorado.optin.OptinApi. The opt-in keeps its state
// in the app's default SharedPreferences (as ElnezoInitClass reads "accepted_key"/"flow_key"):
//   Legality.c: the opt-in was accepted ("accepted_key");
//   Legality.b: the do-not-sell flag of a USA (CCPA) user (KEY_DO_NOT_SELL);
//   Legality.a: consent given for the data partners (KEY_PARTNERS_CONSENT).
// All default to not given. The app's opt-in screen records acceptance with accept(ctx).
// a(ctx)/b(ctx) are the consent texts shown in the expansion notice / the first opt-in.
package com.calldorado.optin

import android.content.Context
import androidx.preference.PreferenceManager

object OptinApi {
    const val KEY_ACCEPTED = "accepted_key"
    const val KEY_FLOW = "flow_key"
    const val KEY_PARTNERS_CONSENT = "optin_partners_consent"
    const val KEY_DO_NOT_SELL = "optin_do_not_sell"

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun a(context: Context) =
        "${Utils.getAppName(context)} has updated how it shares data with its data partners."

    @JvmStatic
    fun b(context: Context) =
        "${Utils.getAppName(context)} shares data with its data partners to improve its services."

    /** The user accepted the opt-in (consent notice flow), with or without the data partners. */
    @JvmStatic
    fun accept(context: Context, partnersConsent: Boolean = true) {
        prefs(context).edit()
            .putBoolean(KEY_ACCEPTED, true)
            .putInt(KEY_FLOW, 0)
            .putBoolean(KEY_PARTNERS_CONSENT, partnersConsent)
            .apply()
    }

    object Legality {
        @JvmStatic
        fun a(context: Context) = prefs(context).getBoolean(KEY_PARTNERS_CONSENT, false)

        @JvmStatic
        fun b(context: Context) = prefs(context).getBoolean(KEY_DO_NOT_SELL, false)

        @JvmStatic
        fun c(context: Context) = prefs(context).getBoolean(KEY_ACCEPTED, false)
    }
}
