package info.myapp.allemailaccess.presentation.base.cmp.usecases

/** The form is preloaded during the opt-in exactly when it will be shown after it. */
class ShouldCMPPreloadUseCase(private val showCMPAfterOptinUseCase: ShouldShowCMPAfterOptinUseCase) {
    suspend operator fun invoke(isInstalledFromUpdate: Boolean): Boolean =
        showCMPAfterOptinUseCase(isInstalledFromUpdate)
}
