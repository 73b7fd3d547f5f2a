/*
 * Koin definition that builds a GetLocationAddressUseCase, resolving its one constructor
 * dependency from the scope by type and ignoring parameters.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationAddressUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val GetLocationAddressUseCaseDefinition: Scope.(ParametersHolder) -> GetLocationAddressUseCase = { GetLocationAddressUseCase(get()) }
