// Stand-in for com.google.android.ump.UserMessagingPlatform (see ConsentInformation).
package com.google.android.ump

import android.content.Context

object UserMessagingPlatform {

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }

    @JvmStatic
    fun getConsentInformation(context: Context) =
        ConsentInformation(context.applicationContext ?: context)

    /** Fails (code 3, invalid operation) while the last update found no form. */
    @JvmStatic
    fun loadConsentForm(
        context: Context,
        onSuccess: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener
    ) {
        val app = context.applicationContext ?: context
        // Either listener runs at once on the caller's thread, while the library loads the form
        // asynchronously.
        if (ConsentInformation(app).isConsentFormAvailable) {
            onSuccess.onConsentFormLoadSuccess(ConsentForm(app))
        } else {
            onFailure.onConsentFormLoadFailure(FormError(3, "No available form can be built."))
        }
    }
}
