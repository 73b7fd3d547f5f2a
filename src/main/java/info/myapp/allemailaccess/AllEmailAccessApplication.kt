/*
 * Sets up Firebase, Koin, WorkManager, the WebView data directory, trackers, Calldorado colours
 * and in-app updates at process start, and reports ad revenue to Firebase Analytics. onCreate
 * enables Crashlytics in every case but runs the rest only when Calldorado.h(this) is true, and
 * starts Koin first because the injected remote config use case is resolved through it. Ad code
 * reaches a single AdManager through withAdManager or startAdManager, which fetch remote config
 * before creating it and then keep it in adManager. That manager reports revenue through
 * adManagerCallback, which forwards each event to Calldorado and turns it into an ad_impression
 * event.
 */
package info.myapp.allemailaccess

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.WorkManager
import com.appvestor.adssdk.ads.manager.AdManager
import com.appvestor.adssdk.ads.model.AdManagerCallbacks
import com.appvestor.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.appvestor.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.appvestor.adssdk.ads.model.logs.adshown.GamAdLog
import com.calldorado.Calldorado
import com.calldorado.inappupdate.InAppUpdateManager
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import info.myapp.allemailaccess.di.KoinHelper
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.FetchRemoteConfigDataUseCase
import info.myapp.allemailaccess.helper.DeleteUserDataCommunicator
import info.myapp.allemailaccess.helper.FirebaseRemoteConfigsAds
import info.myapp.allemailaccess.helper.ThirdParties
import info.myapp.allemailaccess.utilities.TelephoneManagerExceptionHandler
import info.myapp.allemailaccess.utilities.handleVersionUpgrade
import org.koin.android.ext.android.inject

class AllEmailAccessApplication : MultiDexApplication() {

    companion object {
        /**
         * Set in onCreate only inside the Calldorado.h branch, so getInstance returns null before
         * onCreate and whenever that check fails.
         */
        private var instance: AllEmailAccessApplication? = null

        fun getInstance(): AllEmailAccessApplication? {
            return instance
        }
    }

    /**
     * Created by startAdManager once remote config is fetched; null until then.
     */
    private var adManager: AdManager? = null
    /**
     * Only revenue events are handled; the load start, load failure and click callbacks are left
     * empty.
     */
    private val adManagerCallback = object : AdManagerCallbacks {
        override fun onAdLoadStarted(provider: String, format: String) {}
        override fun onAdFailedToLoad(data: AdFailedLoadLog) {}
        override fun onAdClicked(adClickedLog: AdClickedLog) {}
        override fun onAdRevenuePaid(data: AdRevenuePaidLog) {
            // Log ad details to Calldorado
            Calldorado.i(applicationContext, data)

            // Log event to Firebase
            val isAppLovin = data is ApplovinAdLog

            val sourceName: String
            var adSource: String
            var adFormat: String = ""
            val adUnitID: String
            var value: Double?

            if (isAppLovin) {
                value = data.data.revenue
                // Zero or negative revenue counts as none: 0.0 becomes null, while 0.0012 is kept.
                if (value <= 0.0) value = null
            } else {
                // Revenue is read only from AppLovin logs, so GAM and other logs always go out
                // without value and currency.
                value = null
            }

            if (isAppLovin) {
                // Set source name to AppLovin as platform
                sourceName = "appLovin"
                adSource = data.data.networkName
                // Case-insensitive match folds names such as "AdMob" or "Google AdMob Native" into
                // one "admob" source; other network names pass through unchanged.
                if (adSource.contains("admob", true)) adSource = "admob"
            } else if (data is GamAdLog) {
                // Set source name to GAM as platform
                sourceName = "Google Ad Manager"
                adSource = "GAM"
            } else {
                // when there could be other providers in future
                sourceName = "Google Ad Manager"
                adSource = "unknown"
            }


            if (isAppLovin) {
                adUnitID = data.adUnit
                val format = data.format
                // A null format leaves adFormat as the empty string it started with.
                if (format != null) {
                    adFormat = format
                }
            } else if (data is GamAdLog) {
                adUnitID = data.adUnit
                val format = data.format
                if (format != null) {
                    adFormat = format
                }
            } else {
                // Log types other than AppLovin and GAM get an empty ad unit and an empty format.
                adUnitID = ""
            }


            val params: Bundle
            // Firebase's ad_impression event pairs value with currency, so both keys are added
            // together or neither is; the other four keys are always sent.
            if (value != null) {
                params = bundleOf(
                    "ad_platform" to sourceName,
                    "ad_source" to adSource,
                    "ad_format" to adFormat,
                    "ad_unit_name" to adUnitID,
                    "value" to value,
                    "currency" to "USD"
                )
            } else {
                params = bundleOf(
                    "ad_platform" to sourceName,
                    "ad_source" to adSource,
                    "ad_format" to adFormat,
                    "ad_unit_name" to adUnitID
                )
            }

            FirebaseAnalytics.getInstance(applicationContext)
                .logEvent("ad_impression", params)
        }
    }

    /**
     * Resolved through Koin on first access, which happens in startAdManager, so KoinHelper.start
     * in onCreate must have run before then.
     */
    private val remoteConfigUseCase: FetchRemoteConfigDataUseCase by inject()

    /**
     * Registered on the local broadcast manager in onCreate; every CLEANER_CLASS_SET_IT_ACTION
     * broadcast passes a new DeleteUserDataCommunicator to Calldorado.p.
     */
    private val deleteUserDataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Calldorado.p(context, DeleteUserDataCommunicator())
        }
    }

    private fun initWorkManager() {
        try {
            // WorkManager.initialize throws if WorkManager is already initialised, and the catch
            // lets onCreate carry on; logging is set to INFO and above.
            WorkManager.initialize(
                this,
                Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setWebViewDataSuffix() {
        try {
            // setDataDirectorySuffix exists from API 28 and throws once a WebView has been used in
            // the process; the process name gives each app process its own WebView data directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(Application.getProcessName())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // FirebaseApp must exist before FirebaseCrashlytics.getInstance() on the next line.
        FirebaseApp.initializeApp(this@AllEmailAccessApplication)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Everything below runs only when Calldorado.h(this) returns true; otherwise onCreate
        // stops after Firebase setup.
        if (Calldorado.h(this)) {
            // Starting Koin Helper
            KoinHelper.start(this)

            // Initializing WorkManager
            initWorkManager()

            // Setting WebView Data Directory Suffix
            setWebViewDataSuffix()

            // Capability update/upgrade handlers
            handleVersionUpgrade(this)

            // Init third-party trackers
            ThirdParties.initTrackers(this)

            // Initializing and preparing ad calldorado colors
            setupCalldoradoColors()

            // Initializing InAppUpdater
            InAppUpdateManager.j.b(this)

            // Setting instance of application to this
            instance = this

            // Initializing Deletion of User Data Receiver
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(deleteUserDataReceiver, IntentFilter("CLEANER_CLASS_SET_IT_ACTION"))

            // Handle TelephonyManager exceptions on Android Q
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // Applies on API 29 only and replaces the process-wide default handler for
                // uncaught exceptions on every thread.
                Thread.setDefaultUncaughtExceptionHandler(
                    TelephoneManagerExceptionHandler(this)
                )
            }
        }
    }

    fun startAdManager(callback: ((AdManager) -> Unit)? = null) {
        // The AdManager is built inside the fetch callback so FirebaseRemoteConfigsAds.getConfig()
        // is read after the fetch; each call still starts a fetch, but later calls reuse the first
        // manager rather than rebuilding it.
        remoteConfigUseCase.fetchRemoteConfigData {
            if (adManager == null) {
                val newAdManager =
                    AdManager(
                        this,
                        FirebaseRemoteConfigsAds.getConfig(),
                        adManagerCallback
                    )
                adManager = newAdManager
                callback?.invoke(newAdManager)
            } else {
                callback?.invoke(adManager!!)
            }
        }
    }

    fun withAdManager(onCompleteCallback: (AdManager) -> Unit) {
        // With a manager already in place the callback runs at once on the calling thread;
        // otherwise it waits for the remote config fetch in startAdManager.
        if (adManager != null) onCompleteCallback(adManager!!)
        else startAdManager(onCompleteCallback)
    }

    private fun setupCalldoradoColors() {
        // Color.parseColor turns each #RRGGBB string into an opaque ARGB int, e.g. #008156 becomes
        // 0xFF008156; the map is copied into a HashMap before it goes to Calldorado.n.
        Calldorado.n(
            this,
            HashMap(
                mapOf(
                    Calldorado.ColorElement.MainColor to Color.WHITE,
                    Calldorado.ColorElement.ToolbarColor to Color.WHITE,
                    Calldorado.ColorElement.FeatureBgColor to Color.WHITE,
                    Calldorado.ColorElement.MainTextColor to Color.parseColor("#212121"),
                    Calldorado.ColorElement.NavigationColor to Color.parseColor("#008156"),
                    Calldorado.ColorElement.AccentColor to Color.parseColor("#008156"),
                    Calldorado.ColorElement.DarkAccentColor to Color.parseColor("#00A870"),
                    Calldorado.ColorElement.TabIconButtonTextColor to Color.WHITE,
                    Calldorado.ColorElement.SelectedTabIconColor to Color.parseColor(
                        "#95FED5"
                    ),
                    Calldorado.ColorElement.TabIconSelectedColor to Color.parseColor("#95FED5"),
                    Calldorado.ColorElement.FeatureViewCloseColor to Color.parseColor(
                        "#008156"
                    ),
                    Calldorado.ColorElement.NativeFieldToolbarColor to Color.WHITE,
                    Calldorado.ColorElement.NativeFieldCloseColor to Color.parseColor("#008156"),
                )
            )
        )

        Calldorado.s(this)
    }
}
