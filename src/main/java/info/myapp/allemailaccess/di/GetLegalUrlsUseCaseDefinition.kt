/*
 * Koin definition that builds a GetLegalUrlsUseCase, resolving its one constructor dependency from
 * the scope by type and ignoring passed parameters.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.GetLegalUrlsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val GetLegalUrlsUseCaseDefinition: Scope.(ParametersHolder) -> GetLegalUrlsUseCase = { GetLegalUrlsUseCase(get()) }
