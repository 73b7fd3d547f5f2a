/*
 * Koin definition that builds a SearchPlacesUseCase, resolving its one constructor dependency from
 * the scope by type and ignoring parameters.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.reminder.domain.usecases.SearchPlacesUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val SearchPlacesUseCaseDefinition: Scope.(ParametersHolder) -> SearchPlacesUseCase = { SearchPlacesUseCase(get()) }
