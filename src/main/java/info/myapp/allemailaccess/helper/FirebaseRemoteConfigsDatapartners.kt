/*
 * Answers whether a given third-party data provider is switched on, as a
 * FirebaseRemoteConfigsDatapartners whose enabled flag comes from Remote Config for four providers
 * and is fixed false for the rest.
 */
package info.myapp.allemailaccess.helper

import com.calldorado.optin.ThirdPartyConstants.Providers
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FirebaseRemoteConfigsDatapartners private constructor(
    val enabled: Boolean
) {

    companion object {

        private const val CU_ENABLE = "cu_enabled"
        private const val OS_ENABLE = "os_enable"
        private const val OUTLOGIC_ENABLE = "outlogic_enable"
        private const val CELL_REBEL_ENABLE = "cellrebel_enable"

        /**
         * Reads the activated Remote Config values on each call; ELNEZO is gated by the cu_enabled
         * key. Because the when is the return expression over an enum, it must name every
         * Providers constant, so a newly added constant fails to compile until it gets a branch
         * here.
         */
        fun getConfig(thirdPartyProvider: Providers): FirebaseRemoteConfigsDatapartners {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

            return when (thirdPartyProvider) {
                Providers.OPEN_SIGNAL -> FirebaseRemoteConfigsDatapartners(
                    enabled = firebaseRemoteConfig.getBoolean(OS_ENABLE)
                )

                Providers.ELNEZO -> FirebaseRemoteConfigsDatapartners(
                    enabled = firebaseRemoteConfig.getBoolean(CU_ENABLE)
                )

                Providers.OUTLOGIC -> FirebaseRemoteConfigsDatapartners(
                    enabled = firebaseRemoteConfig.getBoolean(OUTLOGIC_ENABLE)
                )

                Providers.CELLREBEL -> FirebaseRemoteConfigsDatapartners(
                    enabled = firebaseRemoteConfig.getBoolean(CELL_REBEL_ENABLE)
                )

                // These providers ignore Remote Config and are always reported disabled.
                Providers.OOKLA -> FirebaseRemoteConfigsDatapartners(
                    enabled = false
                )

                Providers.TUTELA -> FirebaseRemoteConfigsDatapartners(
                    enabled = false
                )

                Providers.P3 -> FirebaseRemoteConfigsDatapartners(
                    enabled = false
                )

                Providers.TENJIN -> FirebaseRemoteConfigsDatapartners(
                    enabled = false
                )
            }
        }
    }
}
