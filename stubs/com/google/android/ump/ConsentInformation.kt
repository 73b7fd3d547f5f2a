// Stand-in for com.google.android.ump.ConsentInformation: the app's consent status, kept in the
// app's SharedPreferences "ump_standin" (so per app). There is no server: requestConsentInfoUpdate
// answers from the region flag KEY_CONSENT_REGION (default true, as in the EEA; false stands for a
// region where no consent is needed). In a consent region the status becomes REQUIRED
// (OBTAINED stays OBTAINED) and a form is available; elsewhere NOT_REQUIRED with no form.
// ConsentForm.show records OBTAINED and writes the user's answer, which KEY_USER_CONSENTS chooses
// (default true: consent; false: refusal). As with the real SDK, the answer comes later on the main
// thread (KEY_ANSWER_DELAY, in ms, default 0, holds it back as a slow network does); without a
// network connection the update fails (FormError code 2).
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

class ConsentInformation internal constructor(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    val consentStatus: Int get() = prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN)

    val isConsentFormAvailable: Boolean get() = prefs.getBoolean(KEY_FORM, false)

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        if (connectivity.activeNetworkInfo?.isConnected != true) {
            main.post { onFailure.onConsentInfoUpdateFailure(FormError(2, "No internet connection")) }
            return
        }
        val consentRegion = prefs.getBoolean(KEY_CONSENT_REGION, true)
        val status = when {
            !consentRegion -> ConsentStatus.NOT_REQUIRED
            consentStatus == ConsentStatus.OBTAINED -> ConsentStatus.OBTAINED
            else -> ConsentStatus.REQUIRED
        }
        prefs.edit().putInt(KEY_STATUS, status).putBoolean(KEY_FORM, consentRegion).apply()
        main.postDelayed({ onSuccess.onConsentInfoUpdateSuccess() }, prefs.getLong(KEY_ANSWER_DELAY, 0))
    }

    internal fun recordObtained() {
        prefs.edit().putInt(KEY_STATUS, ConsentStatus.OBTAINED).apply()
    }

    companion object {
        const val PREFS = "ump_standin"
        const val KEY_CONSENT_REGION = "consent_region"
        const val KEY_USER_CONSENTS = "user_consents"
        const val KEY_ANSWER_DELAY = "answer_delay"
        private const val KEY_STATUS = "consent_status"
        private const val KEY_FORM = "form_available"
    }
}
