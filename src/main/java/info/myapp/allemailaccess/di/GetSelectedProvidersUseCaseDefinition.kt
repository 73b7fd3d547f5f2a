/*
 * Koin definition that builds a GetSelectedProvidersUseCase, resolving its single constructor
 * dependency by type from the current scope and ignoring any passed parameters.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProvidersUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val GetSelectedProvidersUseCaseDefinition: Scope.(ParametersHolder) -> GetSelectedProvidersUseCase = {
    GetSelectedProvidersUseCase(get())
}
