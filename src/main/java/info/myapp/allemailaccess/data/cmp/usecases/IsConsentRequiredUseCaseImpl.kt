/*
 * Decides whether consent is required from the repository's stored flag and TC string; the setter
 * only writes the flag.
 */
package info.myapp.allemailaccess.data.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository

class IsConsentRequiredUseCaseImpl(
    private val cmpRepository: CMPRepository
) : IsConsentRequiredUseCase {
    override fun setConsentRequired(isRequired: Boolean) {
        cmpRepository.isCmpConsentRequired = isRequired
    }

    /**
     * No stored TC string counts as required, even when the flag is false.
     */
    override fun get(): Boolean =
        cmpRepository.isCmpConsentRequired || cmpRepository.tcString.isEmpty()
}
