// Stand-in for com.google.android.ump.ConsentForm: show() stands for the user answering the
// consent message at once. On an activity that isn't finishing it records status OBTAINED and
// writes to the default SharedPreferences what a real form writes for the answer: IABTCF_TCString
// (a TCF v2 string made with the iabtcf encoder) and IABTCF_AddtlConsent ("2~<ids>~dv."). The
// message lists Google (vendor 755) and AppLovin (additional-consent provider 1301). By default the
// user consents to all purposes and both; ConsentInformation.KEY_USER_CONSENTS set to false (in
// ConsentInformation.PREFS) makes the answer a refusal: a string with no purposes or vendors, and
// "2~~dv.". On an activity that is finishing the user has left: nothing is written or recorded.
// The dismissal is reported with no error.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager
import com.iabtcf.encoder.TCStringEncoder
import java.time.Instant

class ConsentForm internal constructor(private val context: Context) {

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }

    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        if (!activity.isFinishing) {
            writeAnswer()
            ConsentInformation(context).recordObtained()
        }
        listener.onConsentFormDismissed(null)
    }

    private fun writeAnswer() {
        val consents = context.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE)
            .getBoolean(ConsentInformation.KEY_USER_CONSENTS, true)
        val now = Instant.now()
        val tcString = TCStringEncoder.newBuilder().version(2).created(now).lastUpdated(now)
            .consentLanguage("EN").tcfPolicyVersion(4)
            .apply { if (consents) (1..PURPOSES).forEach { addPurposesConsent(it) } }
            .apply { if (consents) addVendorConsent(GOOGLE_VENDOR) }
            .encode()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_TCString", tcString)
            .putString("IABTCF_AddtlConsent", "2~${if (consents) APPLOVIN_PROVIDER else ""}~dv.")
            .apply()
    }

    private companion object {
        const val PURPOSES = 11
        const val GOOGLE_VENDOR = 755
        const val APPLOVIN_PROVIDER = 1301
    }
}
