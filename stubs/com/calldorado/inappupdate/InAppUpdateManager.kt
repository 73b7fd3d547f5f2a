// Stand-in for com.calldorado.inappupdate.InAppUpdateManager: there is no Play Store here, so
// j.b(ctx) only records that the update check was started (j.started).
package com.calldorado.inappupdate

import android.content.Context

class InAppUpdateManager private constructor() {
    companion object j {
        @Volatile
        var started = false
            private set

        @JvmStatic
        fun b(context: Context) {
            started = true
        }
    }
}
