// Stand-in for com.google.firebase.FirebaseApp: holds the application context the other Firebase
// stand-ins read (FirebaseRemoteConfig reads its XML defaults through it).
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        @Volatile
        private var default: FirebaseApp? = null

        /** A new Application object rebinds the default app to it. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            val app = context.applicationContext ?: context
            return default?.takeIf { it.applicationContext === app }
                ?: FirebaseApp(app).also { default = it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            default ?: throw IllegalStateException("Default FirebaseApp is not initialized")
    }
}
