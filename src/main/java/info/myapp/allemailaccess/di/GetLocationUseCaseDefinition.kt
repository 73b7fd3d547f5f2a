/*
 * Koin definition that builds a GetLocationUseCase, resolving its one constructor dependency from
 * the scope by type and ignoring parameters.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val GetLocationUseCaseDefinition: Scope.(ParametersHolder) -> GetLocationUseCase = { GetLocationUseCase(get()) }
