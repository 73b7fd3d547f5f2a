// Stand-in for the Calldorado opt-in screen: one dialog with the consent text. Either button
// accepts the opt-in (OptinApi.accept); only the positive one gives consent for the data partners.
package com.calldorado.optin

import android.app.Activity
import android.app.AlertDialog

object OptinDialog {
    @JvmStatic
    fun show(activity: Activity, onFinished: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(Utils.getAppName(activity))
            .setMessage(OptinApi.b(activity))
            .setCancelable(false)
            .setPositiveButton("Accept") { _, _ -> OptinApi.accept(activity); onFinished() }
            .setNegativeButton("Only necessary") { _, _ -> OptinApi.accept(activity, false); onFinished() }
            .show()
    }
}
