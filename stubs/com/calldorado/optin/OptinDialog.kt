// Stand-in for the Calldorado opt-in screen: a plain dialog with the consent notice. Accept records
// the acceptance (OptinApi.accept); either button closes it and calls onFinished.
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
            .setPositiveButton("Accept") { _, _ ->
                OptinApi.accept(activity)
                onFinished()
            }
            .setNegativeButton("Not now") { _, _ -> onFinished() }
            .show()
    }
}
