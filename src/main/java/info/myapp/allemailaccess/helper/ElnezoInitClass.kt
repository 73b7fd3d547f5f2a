/*
 * Reads two stored consent values, a flow number and an accepted flag, and maps the flow to an
 * ElnezoSDK.RegulationConsentFlow with matching text. It then reports them through
 * ElnezoSDK.userUpdatedConsentGranting. initElnezo reports only when consent was accepted, while
 * updateElnezo always reports the stored flag. Both methods use the same keys and the same flow
 * mapping.
 */
package info.myapp.allemailaccess.helper

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.calldorado.optin.OptinApi
import com.elnezo.cuebiqsdk.ElnezoSDK
import info.myapp.allemailaccess.R

/**
 * Class to initialize Elnezo with data gotten from calldorado.
 */
object ElnezoInitClass {

	private val TAG = ElnezoInitClass::class.java.simpleName
	/**
	 * Both keys are read from the default SharedPreferences; a missing key reads as flow 0 and
	 * accepted false.
	 */
	private const val CONSENT_FLOW_KEY = "flow_key"
	private const val CONSENT_ACCEPTED_KEY = "accepted_key"

	fun initElnezo(context: Context) {
		val accepted =
			PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CONSENT_ACCEPTED_KEY, false)
		val flow = PreferenceManager.getDefaultSharedPreferences(context).getInt(CONSENT_FLOW_KEY, 0)
		Log.d(TAG, "initElnezo: consent flow = $flow")
		Log.d(TAG, "initElnezo: consent accepted = $accepted")

		val elnezoFlow: ElnezoSDK.RegulationConsentFlow
		val elnezoText: String
		// A flow of 1 gives EXPANSION_NOTICE with text from OptinApi.a, and 2 gives SETTINGS with
		// the pref_title_social_media string. Any other value, including the default 0, gives
		// CONSENT_NOTICE with text from OptinApi.b.
		when (flow) {
			1 -> {
				elnezoFlow = ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE
				elnezoText = OptinApi.a(context)
			}
			2 -> {
				elnezoFlow = ElnezoSDK.RegulationConsentFlow.SETTINGS
				elnezoText = context.resources.getString(R.string.pref_title_social_media)
			}
			else -> {
				elnezoFlow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE
				elnezoText = OptinApi.b(context)
			}
		}
		Log.d(TAG, "initElnezo: consent text  = $elnezoText")
		// Nothing is sent when the flag is false or was never stored.
		if (accepted) {
			ElnezoSDK.userUpdatedConsentGranting(
				true,
				elnezoFlow,
				elnezoText
			)
		}
	}


	/**
	 * Unlike initElnezo, this always reports the stored flag, so false is forwarded too. Keep the
	 * flow mapping identical to initElnezo's.
	 */
	fun updateElnezo(context: Context) {
		val accepted =
			PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CONSENT_ACCEPTED_KEY, false)
		val flow = PreferenceManager.getDefaultSharedPreferences(context).getInt(CONSENT_FLOW_KEY, 0)
		Log.d(TAG, "updateElnezo: consent flow = $flow")
		Log.d(TAG, "updateElnezo: consent accepted = $accepted")

		val elnezoFlow: ElnezoSDK.RegulationConsentFlow
		val elnezoText: String
		when (flow) {
			1 -> {
				elnezoFlow = ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE
				elnezoText = OptinApi.a(context)
			}
			2 -> {
				elnezoFlow = ElnezoSDK.RegulationConsentFlow.SETTINGS
				elnezoText = context.resources.getString(R.string.pref_title_social_media)
			}
			else -> {
				elnezoFlow = ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE
				elnezoText = OptinApi.b(context)
			}
		}
		Log.d(TAG, "updateElnezo: consent text  = $elnezoText")
		ElnezoSDK.userUpdatedConsentGranting(
			accepted,
			elnezoFlow,
			elnezoText
		)

	}

}
