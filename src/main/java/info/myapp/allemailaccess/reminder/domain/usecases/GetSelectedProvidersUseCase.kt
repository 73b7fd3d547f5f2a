package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.utilities.EmailProvider
import info.myapp.allemailaccess.utilities.findProviderById

/**
 * The selected providers, in the stored order; an id no provider has any more is skipped.
 */
class GetSelectedProvidersUseCase(private val repository: EmailProvidersRepository) {
    operator fun invoke(): List<EmailProvider> =
        repository.getSelectedProviderIds().mapNotNull { findProviderById(it) }
}
