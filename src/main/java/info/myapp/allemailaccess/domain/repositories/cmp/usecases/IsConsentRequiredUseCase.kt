/*
 * Stores and reads whether consent is required; invoking the use case with a value stores it.
 */
package info.myapp.allemailaccess.domain.repositories.cmp.usecases

interface IsConsentRequiredUseCase {
    fun setConsentRequired(isRequired: Boolean)

    fun get(): Boolean

    operator fun invoke(isRequired: Boolean) = setConsentRequired(isRequired)
}
