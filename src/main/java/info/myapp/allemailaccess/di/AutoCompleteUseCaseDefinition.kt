/*
 * Koin definition that builds an AutoCompleteUseCase, resolving its single constructor dependency
 * from the scope and ignoring any parameters.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.reminder.domain.usecases.AutoCompleteUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val AutoCompleteUseCaseDefinition: Scope.(ParametersHolder) -> AutoCompleteUseCase = { AutoCompleteUseCase(get()) }
