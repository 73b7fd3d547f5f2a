/*
 * Runs the Google UMP consent flow for one activity and mirrors its result into
 * IsConsentRequiredUseCase and Firebase Analytics consent. The constructor sends a single
 * consent-info update, and its result is kept in a CompletableDeferred. Each presentConsent call
 * awaits that stored result on the main thread while a timeout runs against it, then loads the
 * consent form and may show it. Outcomes reach the caller's callbacks and are logged as
 * "consent_error" events. The timeout sets forceConsentRequired, and the form sets formShown and
 * consentObtained, which notifyAwayIfNoConsent later reads.
 */
package info.myapp.allemailaccess.presentation.base.cmp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import com.calldorado.Calldorado
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.TCString
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent

/**
 * The suppression covers keeping the activity in a field for the life of this object.
 */
@SuppressLint("StaticFieldLeak")
class CMPManager(
  private val activity: Activity,
  private val consentRequiredUseCase: IsConsentRequiredUseCase
) : KoinComponent {
  /**
   * Set only when a shown form is dismissed with status OBTAINED, and never reset.
   */
  private var consentObtained = false

  /**
   * Created at most once per instance and never cleared, so every presentConsent call awaits the
   * same update result and the update request goes out once per manager.
   */
  private var requestConsentInfoUpdateDeferred: CompletableDeferred<RequestInfoUpdateDeferredValue>? =
    null

  init {
    // Sending the request at construction means the result may already be ready when
    // presentConsent first awaits it.
    getRequestConsentInfoUpdateDeferred()
  }

  companion object {
    private val TAG = CMPManager::class.java.simpleName
  }

  fun presentConsent(
    alwaysShow: Boolean,
    onConsentCompleted: ((String?) -> Unit)? = null,
    onConsentFailure: ((String?) -> Unit)? = null,
    onTimeout: (() -> Unit)? = null
  ) {
    // A timeout of an earlier call doesn't hold this one back.
    setForceConsentRequired(false)
    // Each call creates its own scope, which is not tied to the activity lifecycle. The timeout
    // runs alongside the await, on the main thread as the check below, so the two can't overlap.
    CoroutineScope(Dispatchers.Default).launch {
      // If TIME_OUT elapses before the await resumes, forceConsentRequired becomes true and
      // onTimeout fires, so the result later takes the early-return branch instead of showing a
      // form.
      val maxTimeOutJob = launch(Dispatchers.Main) {
        delay(TIME_OUT)
        setForceConsentRequired(true)
        onTimeout?.invoke()
      }

      withContext(Dispatchers.Main) {
        // Suspends until an update callback completes the deferred, and returns the stored value
        // at once on later calls.
        val deferredValue = requestDeferred.await()
        // After a timeout only the availability of the form is recorded
        if (forceConsentRequired) {
          consentRequiredUseCase.invoke(consentInformation.isConsentFormAvailable)
          return@withContext
        }
        // The cancel is reached only while the timeout has not fired, so within one call onTimeout
        // and the result callbacks do not both run.
        maxTimeOutJob.cancel()
        when (deferredValue) {
          is RequestInfoUpdateDeferredValue.Success -> {
            if (consentInformation.isConsentFormAvailable) {
              loadAndShowForm(
                alwaysShow,
                onConsentCompleted,
                onConsentFailure
              )
            } else {
              // A successful update with no form available still counts as completion: the message
              // goes to onConsentCompleted, and the same text is logged and sent as an analytics
              // event.
              val debugMessage = activity.getString(R.string.error_consent_not_required)
              Log.e(TAG,debugMessage)
              FirebaseAnalytics.getInstance(activity).logEvent("consent_error", bundleOf("message" to debugMessage))
              onConsentCompleted?.invoke(debugMessage)
            }
          }

          is RequestInfoUpdateDeferredValue.Failure -> {
            val error = deferredValue.error
            Log.e(TAG, "FormError ${error.message} code ${error.errorCode}")
            FirebaseAnalytics.getInstance(activity).logEvent("consent_error",
              bundleOf("message" to error.message, "error_code" to error.errorCode))
            // Update failures reach onConsentFailure with the FormError message, after its message
            // and code are logged.
            onConsentFailure?.invoke(error.message)
          }
        }
      }
    }
  }

  /**
   * Looked up from UMP on every access rather than cached.
   */
  private val consentInformation: ConsentInformation
    get() = UserMessagingPlatform.getConsentInformation(activity)

  /**
   * Falls back to creating the deferred only if the field is null; init has already set it, so the
   * stored one is normally returned.
   */
  private val requestDeferred: CompletableDeferred<RequestInfoUpdateDeferredValue>
    get() = requestConsentInfoUpdateDeferred ?: getRequestConsentInfoUpdateDeferred()

  private fun getRequestConsentInfoUpdateDeferred(): CompletableDeferred<RequestInfoUpdateDeferredValue> {
    requestConsentInfoUpdateDeferred?.let {
      return it
    }

    val deferred = CompletableDeferred<RequestInfoUpdateDeferredValue>()
    requestConsentInfoUpdateDeferred = deferred
    // The field is assigned before the request is sent, so any call made while the request is
    // pending gets this deferred rather than starting a second request.
    requestConsentInfoUpdate { deferredValue ->
      deferred.complete(deferredValue)
    }
    return requestConsentInfoUpdateDeferred!!
  }

  private fun requestConsentInfoUpdate(onConsentCompleted: (RequestInfoUpdateDeferredValue) -> Unit) {
    // Every request marks the user as not under the age of consent.
    val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
    consentInformation.requestConsentInfoUpdate(activity, params,
      {
        onConsentInfoUpdated(onConsentCompleted)
      },
      { error ->
        onConsentInfoUpdateFailed(onConsentCompleted, error)
      })
  }

  /**
   * Success carries nothing, while Failure carries the update's FormError so presentConsent can
   * log its message and code.
   */
  sealed class RequestInfoUpdateDeferredValue {
    object Success : RequestInfoUpdateDeferredValue()

    data class Failure(val error: FormError) : RequestInfoUpdateDeferredValue()
  }

  /**
   * Set true by the timeout and reset to false at the start of each presentConsent call, and
   * shared by all calls on this instance.
   */
  private var forceConsentRequired = false
  private fun setForceConsentRequired(required: Boolean) {
    forceConsentRequired = required
  }

  private fun loadAndShowForm(
    alwaysShow: Boolean = false,
    onConsentCompleted: ((String?) -> Unit)? = null,
    onConsentFailure: ((String?) -> Unit)? = null
  ) = loadConsentForm(alwaysShow, onConsentCompleted, onConsentFailure)

  private fun onConsentInfoUpdated(onConsentCompleted: ((RequestInfoUpdateDeferredValue) -> Unit)) {

    // Only REQUIRED counts, so OBTAINED, NOT_REQUIRED and UNKNOWN all pass false to the use case.
    val consentRequired =
      consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED

    consentRequiredUseCase.invoke(consentRequired)

    // Example: status REQUIRED with vendor 755 absent from the decoded TC string gives DENIED for
    // all four Firebase types, and any other status grants them without reading the string.
    val grantAnalyticsConsent = if (consentRequired) hasVendorConsent() else true
    applyAnalyticsConsent(activity, grantAnalyticsConsent)

    // Success is signalled last, so a presentConsent resumed by it sees the use case and analytics
    // consent already updated.
    onConsentCompleted.invoke(RequestInfoUpdateDeferredValue.Success)
  }

  private fun onConsentInfoUpdateFailed(
    onConsentCompleted: (RequestInfoUpdateDeferredValue) -> Unit,
    error: FormError
  ) {
    onConsentCompleted.invoke(RequestInfoUpdateDeferredValue.Failure(error))
  }

  private fun loadConsentForm(
    alwaysShow: Boolean,
    onConsentCompleted: ((String?) -> Unit)? = null,
    onConsentFailure: ((String?) -> Unit)? = null
  ) {
    UserMessagingPlatform.loadConsentForm(activity, { form ->
      if (alwaysShow) {
        Calldorado.l(activity, "gam_cmp_show_settings")
        Log.d(TAG, "loadForm: ALWAYS")
        showConsentForm(consentInformation, form, onConsentCompleted, onConsentFailure)
      } else {
        when (consentInformation.consentStatus) {
          ConsentInformation.ConsentStatus.REQUIRED -> {
            if (forceConsentRequired) {
              consentRequiredUseCase.invoke(true)
            }
            Log.d(TAG, "loadForm: ConsentStatus.REQUIRED")
            Calldorado.l(activity, "gam_cmp_show")
            showConsentForm(consentInformation, form, onConsentCompleted, onConsentFailure)
          }

          // OBTAINED and UNKNOWN complete with a null message, while NOT_REQUIRED passes a text
          // message, and none of the three shows the form.
          ConsentInformation.ConsentStatus.OBTAINED -> {
            consentRequiredUseCase.invoke(false)
            Log.d(TAG, "loadForm: ConsentStatus.OBTAINED")
            onConsentCompleted?.invoke(null)
          }

          ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
            consentRequiredUseCase.invoke(false)
            Log.d(TAG, "loadForm: ConsentStatus.NOT_REQUIRED")
            onConsentCompleted?.invoke("Consent not required")
          }

          ConsentInformation.ConsentStatus.UNKNOWN -> {
            consentRequiredUseCase.invoke(false)
            Log.d(TAG, "loadForm: ConsentStatus.UNKNOWN")
            onConsentCompleted?.invoke(null)
          }
        }
      }
    }, { error ->
      Log.d(TAG, "Loadform error: ${error.message}")
      // Load errors are logged as the same "consent_error" event as update failures, then passed
      // to onConsentFailure.
      FirebaseAnalytics.getInstance(activity).logEvent("consent_error", bundleOf("message" to error.message, "error_code" to error.errorCode))
      onConsentFailure?.invoke(error.message)
    }
    )
  }

  private fun showConsentForm(
    consentInformation: ConsentInformation,
    incomingConsentForm: ConsentForm,
    onConsentCompleted: ((String?) -> Unit)? = null,
    onConsentFailure: ((String?) -> Unit)? = null
  ) {
    // Set before the user acts, so notifyAwayIfNoConsent counts the form as shown even if showing
    // it fails.
    formShown = true
    // The dismiss callback completes when the status became OBTAINED. Any other outcome, a form
    // error among them, is reported to onConsentFailure.
    incomingConsentForm.show(activity) { formError ->

      if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
        consentObtained = true
        consentRequiredUseCase.invoke(false)
        // A decode exception is caught, which skips the analytics update, but the finally block
        // still runs onConsentCompleted.
        try {
          if (TCString.decode(getTcString()).purposesConsent.contains(1)) {
            Calldorado.l(activity, "gam_cmp_accept")
          }
          applyAnalyticsConsent(activity, hasVendorConsent())

        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          onConsentCompleted?.invoke(null)
        }
      } else onConsentFailure?.invoke(formError?.message)
    }
  }


  /**
   * Reports only when this instance showed a form and no dismissal ended with status OBTAINED.
   */
  fun notifyAwayIfNoConsent() {
    if (formShown && !consentObtained) {
      Calldorado.l(activity, "gam_cmp_away")
    }
  }

  private var formShown = false

  private fun getTcString(): String? {
    // A missing key yields the default rather than null, and both callers decode inside try
    // blocks, so a string that fails to decode is handled there.
    return PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", "")
  }

  private fun hasVendorConsent(): Boolean {
    return try {
      // Any exception from decoding yields false, which makes the caller deny all four analytics
      // consent types.
      TCString.decode(getTcString()).vendorConsent.contains(755)
    } catch (e: Exception) {
      false
    }
  }

  private fun applyAnalyticsConsent(context: Context, consent: Boolean) {
    // One flag sets all four Firebase consent types together, so they are never granted or denied
    // separately.
    val status = if (consent) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
    val parameters = mapOf(
      FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to status,
      FirebaseAnalytics.ConsentType.AD_STORAGE to status,
      FirebaseAnalytics.ConsentType.AD_USER_DATA to status,
      FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to status
    )
    FirebaseAnalytics.getInstance(context).setConsent(parameters)
  }
}
