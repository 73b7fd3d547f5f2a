// Stand-in for the CellRebel SDK's com.cellrebel.sdk.workers.TrackingManager: no measuring; it
// keeps, in SharedPreferences "cellrebel_standin", the client key given to init and whether
// tracking runs (isTracking). Starting or clearing before init reports false.
package com.cellrebel.sdk.workers

import android.content.Context

object TrackingManager {
    @Volatile
    private var appContext: Context? = null

    private fun prefs(context: Context?) = (context ?: appContext)
        ?.getSharedPreferences("cellrebel_standin", Context.MODE_PRIVATE)

    private fun initialized(context: Context) = !prefs(context)?.getString("client_key", null).isNullOrBlank()

    @JvmStatic
    fun init(context: Context, clientKey: String) {
        appContext = context.applicationContext ?: context
        prefs(context)?.edit()?.putString("client_key", clientKey)?.apply()
    }

    @JvmStatic
    fun startTracking(context: Context, callback: (Boolean) -> Unit) {
        val started = initialized(context)
        if (started) prefs(context)?.edit()?.putBoolean("tracking", true)?.apply()
        callback(started)
    }

    @JvmStatic
    fun stopTracking(context: Context?) {
        prefs(context)?.edit()?.putBoolean("tracking", false)?.apply()
    }

    /** Stops tracking and deletes the user's data. */
    @JvmStatic
    fun clearUserData(context: Context, callback: (Boolean) -> Unit) {
        val cleared = initialized(context)
        if (cleared) prefs(context)?.edit()?.putBoolean("tracking", false)?.apply()
        callback(cleared)
    }

    fun isTracking(context: Context) = prefs(context)?.getBoolean("tracking", false) ?: false
}
