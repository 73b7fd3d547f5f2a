// Stand-in for the Calldorado SDK's entry points (com.calldorado.Calldorado). Nothing is sent:
// each call records into the app's CalldoradoApplication.J(ctx) (stats, revenue logs, colours,
// cleaner outcomes, data-sale setting).
package com.calldorado

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner
import com.calldorado.util.third_party.ThirdPartyListener

object Calldorado {

    enum class ColorElement {
        MainColor, ToolbarColor, FeatureBgColor, MainTextColor, NavigationColor, AccentColor,
        DarkAccentColor, TabIconButtonTextColor, SelectedTabIconColor, TabIconSelectedColor,
        FeatureViewCloseColor, NativeFieldToolbarColor, NativeFieldCloseColor
    }

    /** Whether this is the app's main process (the one named after the package). */
    @JvmStatic
    fun h(context: Context): Boolean {
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        return name == null || name == context.packageName
    }

    /** Ad impression revenue, kept in adRevenueLogs. */
    @JvmStatic
    fun i(context: Context, log: AdRevenuePaidLog) {
        CalldoradoApplication.J(context).adRevenueLogs.add(log)
    }

    /** Runs the app's cleaner; its outcome lands in cleanerOutcomes (true = onAllDone). */
    @JvmStatic
    fun p(context: Context, cleaner: CalldoradoThirdPartyCleaner) {
        val outcomes = CalldoradoApplication.J(context).cleanerOutcomes
        cleaner.doCleaningWork(context, object : ThirdPartyListener {
            override fun onAllDone() {
                outcomes.add(true)
            }

            override fun onAllFail() {
                outcomes.add(false)
            }
        })
    }

    /** Sets the colour scheme (colors); s() applies it (colorsApplied). */
    @JvmStatic
    fun n(context: Context, colors: Map<ColorElement, Int>) {
        CalldoradoApplication.J(context).colors.putAll(colors)
    }

    @JvmStatic
    fun s(context: Context) {
        CalldoradoApplication.J(context).colorsApplied = true
    }

    /** A stats event, kept in stats in the order sent. */
    @JvmStatic
    fun l(context: Context, event: String) {
        CalldoradoApplication.J(context).stats.add(event)
    }

    /** Whether the user's data may be sold (the opposite of do-not-sell), kept in dataSaleAllowed. */
    @JvmStatic
    fun c(context: Context, allowed: Boolean) {
        CalldoradoApplication.J(context).dataSaleAllowed = allowed
    }
}
