// Stand-in for the Connectivity Assistant (OpenSignal) SDK's ConnectivityAssistantSdk: no
// measuring; it keeps, in SharedPreferences "connectivity_assistant_standin", whether b(ctx, key)
// initialised it and whether it runs (c). f starts (only once initialised), g stops, e stops and
// deletes the user's data, reporting to a ConnectivityAssistantDeleteListener (false before init).
package com.connectivityassistant.sdk.domain

import android.content.Context

interface ConnectivityAssistantDeleteListener {
    fun onDeleteResult(deleted: Boolean)
}

object ConnectivityAssistantSdk {
    private fun prefs(context: Context) =
        context.getSharedPreferences("connectivity_assistant_standin", Context.MODE_PRIVATE)

    private fun initialized(context: Context) = !prefs(context).getString("key", null).isNullOrBlank()

    @JvmStatic
    fun b(context: Context, key: String) = prefs(context).edit().putString("key", key).apply()

    @JvmStatic
    fun c(context: Context) = prefs(context).getBoolean("running", false)

    @JvmStatic
    fun f(context: Context) {
        if (initialized(context)) prefs(context).edit().putBoolean("running", true).apply()
    }

    @JvmStatic
    fun g(context: Context) = prefs(context).edit().putBoolean("running", false).apply()

    @JvmStatic
    fun e(context: Context, listener: ConnectivityAssistantDeleteListener) {
        val deleted = initialized(context)
        if (deleted) prefs(context).edit().putBoolean("running", false).apply()
        listener.onDeleteResult(deleted)
    }
}
