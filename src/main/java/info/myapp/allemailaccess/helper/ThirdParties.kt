/*
 * Gates four data-partner SDKs on one shared check and drives their daily stats events, their
 * tracking start or stop, their setup and the deletion of user data. Each per-provider path first
 * calls checkConditions. That check needs the provider's remote config to be enabled,
 * OptinApi.Legality.c to be true and OptinApi.Legality.b to be false. sendStats and startTracking
 * both build on that check, and startTracking also registers the DAU alarm once the four SDKs are
 * handled. Deletion nests the providers' callbacks so that a single Boolean reaches the caller.
 */
package info.myapp.allemailaccess.helper

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.calldorado.Calldorado
import com.calldorado.lookup.DailyInitAppData
import com.calldorado.lookup.FontColorConstant
import com.calldorado.lookup.MessageDeliveryReport
import com.calldorado.optin.OptinApi
import com.calldorado.optin.ThirdPartyConstants
import com.cellrebel.sdk.workers.TrackingManager
import com.connectivityassistant.sdk.domain.ConnectivityAssistantSdk
import com.elnezo.cuebiqsdk.ElnezoSDK
import info.myapp.allemailaccess.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ThirdParties : IThirdParties {
    /**
     * simpleName of this object, used as the log tag for every message below.
     */
    private val TAG: String = ThirdParties::class.java.simpleName 

    /**
     * Passed to Calldorado.l on each sendStats call, before any provider check runs, so consent
     * and remote config never hold it back.
     */
    private const val DAILY_INIT_DATA = "daily_init_app_data"

    /**
     * Passed to DailyInitAppData.c when starting Outlogic, in the same argument slot as
     * OUTLOGIC_NON_CONSENT.
     */
    private const val OUTLOGIC_CONSENT = 2
    /**
     * This value and OUTLOGIC_CCPA_CPRA_JURISDICTION form the list that deleteOutlogicData passes
     * as the third argument to DailyInitAppData.c.
     */
    private const val OUTLOGIC_GDPR_JURISDICTION = 2
    private const val OUTLOGIC_CCPA_CPRA_JURISDICTION = 3

    /**
     * Used both when starting Outlogic and when deleting Outlogic data; in the second case it is
     * always the value passed.
     */
    private const val OUTLOGIC_NON_CONSENT = 1
    private const val OUTLOGIC_DELETE = 3
    private const val OUTLOGIC_NO_RECORD = 0

    /**
     * Sends the general event first, then runs the four provider reports in a fixed order. Each
     * provider is judged on its own, so one refusal does not stop the others.
     */
    override fun sendStats(context: Context) {

        // Default DAU event
        Calldorado.l(context, DAILY_INIT_DATA)

        // Open Signal DAU
        sendStatsForOpenSignal(context)

        // Elnezo DAU
        sendStatsForElnezo(context)

        // CellRebel DAU
        sendStatsForCellRebel(context)

        // Outlogic DAU
        sendStatsForOutlogic(context)
    }

    private fun sendStatsForOpenSignal(context: Context) =
        sendStatsForDataProvider(
            context,
            ThirdPartyConstants.Providers.OPEN_SIGNAL,
            DAU_OS_INIT,
            DAU_OS_LOCATION,
            DAU_OS_CONSENT
        )

    private fun sendStatsForElnezo(context: Context) =
        sendStatsForDataProvider(
            context,
            ThirdPartyConstants.Providers.ELNEZO,
            DAU_CU_INIT,
            DAU_CU_LOCATION,
            DAU_CU_CONSENT
        )

    private fun sendStatsForCellRebel(context: Context) =
        sendStatsForDataProvider(
            context,
            ThirdPartyConstants.Providers.CELLREBEL,
            DAU_CELL_REBEL_INIT,
            DAU_CELL_REBEL_LOCATION,
            DAU_CELL_REBEL_CONSENT
        )

    private fun sendStatsForOutlogic(context: Context) =
        sendStatsForDataProvider(
            context,
            ThirdPartyConstants.Providers.OUTLOGIC,
            DAU_OUTLOGIC_INIT,
            DAU_OUTLOGIC_LOCATION,
            DAU_OUTLOGIC_CONSENT
        )

    /**
     * Sends nothing unless checkConditions passes, and then sends up to three events. For example,
     * with the provider enabled and accepted, coarse location denied and Legality.a false, only
     * initEvent is passed to Calldorado.l.
     */
    private fun sendStatsForDataProvider(
        context: Context,
        thirdPartyProvider: ThirdPartyConstants.Providers,
        initEvent: String,
        locationEvent: String,
        consentEvent: String
    ) {
        val conditionsAccepted = checkConditions(context, thirdPartyProvider)

        if (!conditionsAccepted) return

        Log.d(TAG, "Sending ${thirdPartyProvider.name} DAU")

        Calldorado.l(context, initEvent)

        // Only coarse location is checked, so the location event is sent when the coarse grant is
        // present, whether or not fine location was granted.
        val locationPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

        if (locationPermission) {
            Calldorado.l(context, locationEvent)
        }

        // The consent event depends only on Legality.a, not on the location result.
        if (OptinApi.Legality.a(context)) {
            Calldorado.l(context, consentEvent)
        }
    }

    /**
     * Starts the SDK with f when the check passes and calls g otherwise, so every call leaves the
     * SDK in one of those two states. The first log line calls c purely to report its result.
     */
    private fun startOpenSignalTracking(context: Context) {
        Log.d(TAG, "ConnectivityAssistant running: ${ConnectivityAssistantSdk.c(context)}")
        Log.d(TAG, "OpenSignal tracking: version = 84.3.4")

        val conditionsAccepted = checkConditions(context, ThirdPartyConstants.Providers.OPEN_SIGNAL)

        Log.d(TAG, "OpenSignal tracking: conditions accepted = $conditionsAccepted")

        if (conditionsAccepted) {
            ConnectivityAssistantSdk.f(context)
            Log.d(TAG, "OpenSignal tracking: Started")
        } else {
            ConnectivityAssistantSdk.g(context)
            Log.d(TAG, "OpenSignal tracking: Stopped")
        }
    }

    private fun startElnezoTracking(context: Context) {
        Log.d(TAG, "Elnezo tracking: version = 7.0.13")

        val conditionsAccepted = checkConditions(context, ThirdPartyConstants.Providers.ELNEZO)

        Log.d(TAG, "Elnezo tracking: conditions accepted = $conditionsAccepted")

        // The flag is set on both branches, so a later refusal switches collection off;
        // updateElnezo then runs whatever the result.
        ElnezoSDK.setDataCollectionEnabled(conditionsAccepted)
        ElnezoInitClass.updateElnezo(context)

        if (conditionsAccepted) {
            Log.d(TAG, "Elnezo tracking: Started")
        } else {
            Log.d(TAG, "Elnezo tracking: stopped")
        }
    }


    private fun startCellRebelTracking(context: Context) {
        Log.d(TAG, "CellRebel tracking: version = 1.9.40-rc1")

        val conditionsAccepted = checkConditions(context, ThirdPartyConstants.Providers.CELLREBEL)

        Log.d(TAG, "CellRebel tracking: conditions accepted = $conditionsAccepted")

        if (conditionsAccepted) {
            // Starting is asynchronous: the "Started" or "Failed to start" log appears only when
            // the SDK calls back with its Boolean.
            TrackingManager.startTracking(context) { started ->
                if (started) {
                    Log.d(TAG, "CellRebel tracking: Started")
                } else {
                    Log.d(TAG, "CellRebel tracking: Failed to start")
                }
            }
        } else {
            Log.d(TAG, "CellRebel tracking: Stopped")
            TrackingManager.stopTracking(context)
        }
    }

    /**
     * Public and accepts a null Context, which is passed on unchanged to
     * TrackingManager.stopTracking.
     */
    fun stopCellRebelTracking(context: Context?) {
        TrackingManager.stopTracking(context)
    }

    /**
     * Unlike the other starters, this one does its work in a coroutine on Dispatchers.Default, so
     * it returns before the SDK has answered.
     */
    private fun startOutlogicTracking(context: Context) {
        val conditionsAccepted = checkConditions(context, ThirdPartyConstants.Providers.OUTLOGIC)

        Log.d(TAG, "Outlogic tracking: version = 230.6.0.4")

        if (conditionsAccepted) {
            // checkConditions has just required Legality.b to be false, so this picks
            // OUTLOGIC_CONSENT unless b answers differently on this second call.
            val dataSellEnabled =  !OptinApi.Legality.b(context)
            CoroutineScope(Dispatchers.Default).launch{
                // Passes the consent value and the list 1 to 17. The awaited result is only
                // logged: FontColorConstant counts as started, MessageDeliveryReport as failed,
                // and any other type logs nothing.
                DailyInitAppData.c(
                    context,
                    if (dataSellEnabled) OUTLOGIC_CONSENT else OUTLOGIC_NON_CONSENT,
                    (1..17).toList()
                ).await().also { res->
                    when(res) {
                        is FontColorConstant -> {
                            Log.d(TAG, "Outlogic tracking: Started")
                        }
                        is MessageDeliveryReport -> {
                            Log.d(TAG, "Outlogic tracking: Failed to start")
                        }
                    }
                }
            }
        }
        else {
            CoroutineScope(Dispatchers.Default).launch {
                Log.d(TAG, "Outlogic tracking: Stopped")

                // The awaited result of DailyInitAppData.a is not inspected, so this branch logs
                // "Stopped" before the call whatever its outcome.
                DailyInitAppData.a(context).await()
            }
        }
    }

    /**
     * Fetches the provider's remote config on each call, so a config change takes effect at the
     * next stats or tracking run. A disabled config returns false before either Legality call is
     * made.
     */
    private fun checkConditions(context: Context, thirdPartyProvider: ThirdPartyConstants.Providers): Boolean {
        val remoteThirdPartyConfig =
            FirebaseRemoteConfigsDatapartners.getConfig(thirdPartyProvider)

        if (!remoteThirdPartyConfig.enabled) {
            return false
        }

        val consentAccepted = OptinApi.Legality.c(context)
        val outsideUSA = !OptinApi.Legality.b(context)

        return consentAccepted && outsideUSA
    }

    /**
     * The four SDKs are handled one after another before the alarm is registered. Outlogic's work
     * is still running in its coroutine when the alarm registration happens.
     */
    override fun startTracking(context: Context) {
        startOpenSignalTracking(context)
        startElnezoTracking(context)
        startCellRebelTracking(context)
        startOutlogicTracking(context)
        DAUAlarmManagerHelper.registerAlarm(context)
    }

    /**
     * Sets up all three SDKs with their fixed values: the long string for
     * ConnectivityAssistantSdk, ElnezoInitClass for Elnezo and the client key string for
     * CellRebel. Outlogic receives no setup here.
     */
    override fun initTrackers(context: Context) {
        ConnectivityAssistantSdk.b(
            context,
            "wUU4K7JEq0aqhoxor4+Y1k4drV9ILEESzeAUOf817Xb7lX7jGz91aogSEMy+gyKUhGXc2DU8wlArozyNvnvfgb1MKe52725yVcn+2s5rQUzcUJga96J5CD1Ia0rm4pdMI6jqQUNs4BqHwUa+WNlHSf8Scryw5jPJDIhMCCjKAbq3cUS8O+GXQg+SZox+cuXIN1VLiPRMULWHTkhCKJkf2OjJhwvW5A3o9VzMRYrMMNiTtyU4i/wCrvn6ypSwxmmi6AiPAmpi8FAMZD6SndmCwHBe3reItFPp6ZRSv3+SWc0X9BjgrwdYLNtzzkElBYQ504OGGTRDpQiFObxyqzcHxLwVoMWb80hudw33uikv4dJ4FS0VegEijvzM84Zts8j7/lHf+1uJn4aLky2yagZl/rUmVjuVN6uJLDF7iJprM2ZgAZuKCxla9e0BelhVJuheoFTSQex1Ex5TyPfS9qDNrjLc3Ss4qZ4lF/407ze/1omejndF6d5Bo6x0F0WaIDTcCYIuRJ9vxt/5BRn/xv4xCZ0ebSV3k4Ksqi+HyNYhh4biHtqKcRS0PKj6caStfk1S7HHc9sK5hlHJ+FUV2h6KtoHvvGAcrAlS8ebsRwNa4gs="
        )

        ElnezoInitClass.initElnezo(context)

        TrackingManager.init(context, "YOUR_CELLREBEL_CLIENT_KEY")
    }

    /**
     * Adapts the listener interface to the lambda overload below by wrapping it in
     * DeleteDataCallback, so both overloads share one deletion chain.
     */
    override fun deleteUserData(context: Context, listener: DeleteDataListener) {
        deleteUserData(context, DeleteDataCallback(listener))
    }

    /**
     * The three deletions run one after another, each starting only inside the previous callback.
     * The listener fires once, with true only if all three report success. Elnezo deletion returns
     * no result, so it never affects that value. If any callback never fires, the listener is
     * never called.
     */
    override fun deleteUserData(context: Context, listener: (Boolean) -> Unit) {
        deleteOpenSignalData(context) { openSignalDeleted ->
            deleteCellRebelData(context) { cellRebelDeleted ->
                deleteOutlogicData(context) { outlogicDeleted ->
                    deleteElnezoData(context)

                    listener(openSignalDeleted && cellRebelDeleted && outlogicDeleted)
                }
            }
        }
    }

    /**
     * The Boolean reaches the caller through OpenSignalDeleteListener once
     * ConnectivityAssistantSdk calls back.
     */
    private fun deleteOpenSignalData(context: Context, listener: (Boolean) -> Unit) {
        ConnectivityAssistantSdk.e(context, OpenSignalDeleteListener(listener))
    }

    /**
     * Logs the outcome and then forwards the SDK's Boolean unchanged.
     */
    private fun deleteCellRebelData(context: Context, listener: (Boolean) -> Unit) {
        TrackingManager.clearUserData(context) { deleted ->
            if (deleted) {
                Log.d(TAG, "CellRebel tracking: Data deleted")
            } else {
                Log.d(TAG, "CellRebel tracking: Failed to delete data")
            }

            listener(deleted)
        }
    }

    /**
     * Runs on Dispatchers.IO and always passes OUTLOGIC_NON_CONSENT along with both jurisdiction
     * values. The result is handed back on Dispatchers.Main, so the next step in deleteUserData
     * runs on the main thread. Any result type other than the two handled below calls no listener
     * at all.
     */
    internal fun deleteOutlogicData(context: Context, listener: (Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val status =
                listOf(OUTLOGIC_GDPR_JURISDICTION, OUTLOGIC_CCPA_CPRA_JURISDICTION)

            val res = DailyInitAppData.c(
                context,
                OUTLOGIC_NON_CONSENT,
                status
            ).await()
            when (res) {
                is MessageDeliveryReport -> {
                    Log.d(TAG, "Outlogic tracking: Failed to delete data")
                    CoroutineScope(Dispatchers.Main).launch {
                        listener(false)
                    }
                }
                is FontColorConstant -> {
                    Log.d(TAG, "Outlogic tracking: Data deleted")
                    CoroutineScope(Dispatchers.Main).launch {
                        listener(true)
                    }
                }
            }
        }
    }

      /**
       * Passes false with the SETTINGS flow and the app name string. The "Data deleted" log
       * follows as soon as the call returns, since no result comes back from the SDK.
       */
      internal fun deleteElnezoData(context: Context) {
          ElnezoSDK.userUpdatedConsentGranting(
              false,
              ElnezoSDK.RegulationConsentFlow.SETTINGS,
              context.resources.getString(R.string.com_calldorado_app_name)
          )
          Log.d(TAG, "Elnezo tracking: Data deleted")
      }

    /**
     * DAU arguments
     * */
    private const val DATA_PARTNER_VERSION = "data_partner_version"

    /**
     * Each provider has an init, a location and a consent event name; the four providers' triples
     * are passed to sendStatsForDataProvider in that order.
     */
    private const val DAU_OS_INIT = "daily_init_data_partner_os"
    private const val DAU_OS_LOCATION = "dau_os_location"
    private const val DAU_OS_CONSENT = "dau_os_consent"

    private const val DAU_CU_INIT = "daily_init_data_partner_cu"
    private const val DAU_CU_LOCATION = "dau_cu_location"
    private const val DAU_CU_CONSENT = "dau_cu_consent"

    private const val DAU_CELL_REBEL_INIT = "daily_init_data_partner_cellrebel"
    private const val DAU_CELL_REBEL_LOCATION = "dau_cellrebel_location"
    private const val DAU_CELL_REBEL_CONSENT = "dau_cellrebel_consent"

    private const val DAU_OUTLOGIC_INIT = "daily_init_data_partner_outlogic"
    private const val DAU_OUTLOGIC_LOCATION = "dau_outlogic_location"
    private const val DAU_OUTLOGIC_CONSENT = "dau_outlogic_consent"
}
