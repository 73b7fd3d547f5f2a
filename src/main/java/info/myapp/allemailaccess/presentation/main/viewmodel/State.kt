package info.myapp.allemailaccess.presentation.main.viewmodel

/**
 * What MainActivity has to do next: nothing yet, warm up or show the consent form, run the
 * opt-in, or nothing more once Ready.
 */
sealed class State {
    object Initial : State()
    object PreloadCMPConsentDialog : State()
    object StartOptin : State()
    object ShowCMPConsentDialog : State()
    data class Ready(val shouldShowCMPAds: Boolean, val optionInMenu: Boolean) : State()
}
