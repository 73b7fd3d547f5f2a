// Stand-in for com.google.android.ump.ConsentForm: shows nothing; show() records that the user
// gave consent (status OBTAINED) and reports the dismissal with no error. On an activity that is
// finishing the user has left: the form is dismissed without consent.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class ConsentForm internal constructor(private val context: Context) {

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }

    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        if (!activity.isFinishing) ConsentInformation(context).recordObtained()
        listener.onConsentFormDismissed(null)
    }
}
