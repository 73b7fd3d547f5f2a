// Stand-in for Calldorado's Outlogic calls (com.calldorado.lookup.DailyInitAppData). The "server"
// is SharedPreferences "outlogic_standin": c(ctx, consent, jurisdictions) starts tracking and
// stores the consent code (0 no record, 1 non-consent, 2 consent, 3 delete) for each jurisdiction;
// a(ctx) stops tracking. Results: FontColorConstant = done, MessageDeliveryReport = failed (a
// consent code outside 0..3 or no jurisdiction). isRunning / consentFor read that state back.
package com.calldorado.lookup

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

sealed class DailyInitResult

object FontColorConstant : DailyInitResult()

class MessageDeliveryReport(val message: String) : DailyInitResult()

object DailyInitAppData {
    private fun prefs(context: Context) =
        context.getSharedPreferences("outlogic_standin", Context.MODE_PRIVATE)

    @JvmStatic
    fun c(context: Context, consent: Int, jurisdictions: List<Int>): Deferred<DailyInitResult> {
        if (consent !in 0..3 || jurisdictions.isEmpty()) {
            return CompletableDeferred(MessageDeliveryReport("Invalid consent $consent for $jurisdictions"))
        }
        val edit = prefs(context).edit().putBoolean("running", true)
        jurisdictions.forEach { edit.putInt("consent_$it", consent) }
        edit.apply()
        return CompletableDeferred(FontColorConstant)
    }

    @JvmStatic
    fun a(context: Context): Deferred<DailyInitResult> {
        prefs(context).edit().putBoolean("running", false).apply()
        return CompletableDeferred(FontColorConstant)
    }

    fun isRunning(context: Context) = prefs(context).getBoolean("running", false)

    /** The consent code last stored for a jurisdiction, or null. */
    fun consentFor(context: Context, jurisdiction: Int): Int? =
        prefs(context).run { if (contains("consent_$jurisdiction")) getInt("consent_$jurisdiction", 0) else null }
}
