/*
 * Koin definition that builds a ShouldShowCMPAfterOptinUseCase, resolving both of its constructor
 * dependencies by type from the current scope and ignoring passed parameters.
 */
package info.myapp.allemailaccess.di

import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldShowCMPAfterOptinUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val ShouldShowCmpAfterOptinUseCaseDefinition: Scope.(ParametersHolder) -> ShouldShowCMPAfterOptinUseCase = {
    ShouldShowCMPAfterOptinUseCase(get(), get())
}
