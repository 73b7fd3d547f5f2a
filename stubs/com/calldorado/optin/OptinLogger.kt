// Stand-in for com.calldorado.optin.OptinLogger: opt-in events go to Calldorado's stats
// (CalldoradoApplication.J(ctx).stats), like Calldorado.l.
package com.calldorado.optin

import android.content.Context
import com.calldorado.Calldorado

object OptinLogger {
    @JvmStatic
    fun logEvent(context: Context, event: String) = Calldorado.l(context, event)
}
