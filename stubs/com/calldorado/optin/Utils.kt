// Stand-in for com.calldorado.optin.Utils (the app's label).
package com.calldorado.optin

import android.content.Context

object Utils {
    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
