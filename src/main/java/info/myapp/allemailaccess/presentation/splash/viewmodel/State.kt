/*
 * Splash steps: Initialising, the consent dialog, then OpenApplication carrying the consent
 * result.
 */
package info.myapp.allemailaccess.presentation.splash.viewmodel

sealed class State {
    object Initialising : State()
    object ShowCMPConsentDialog : State()
    data class OpenApplication(val consented: Boolean) : State()
}

data class SplashUIState(val state: State = State.Initialising)
