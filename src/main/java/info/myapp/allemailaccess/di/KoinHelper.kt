/*
 * Declares the app's Koin definitions and starts Koin with them. appModule supplies the template
 * and event DAOs, the default shared preferences, the use cases and the view models, and it loads
 * alongside dataModule. factory entries build a new instance on every request, while viewModel
 * entries keep one per ViewModelStoreOwner, and some of them take parameters from the caller.
 * KoinHelper.start has to run before anything is injected.
 */
package info.myapp.allemailaccess.di

import android.app.Application
import androidx.preference.PreferenceManager
import info.myapp.allemailaccess.calendar.data.db.EventDatabase
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarDayEventViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarPagerViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.EditCalendarViewModel
import info.myapp.allemailaccess.data.cmp.usecases.IsConsentRequiredUseCaseImpl
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.FetchRemoteConfigDataUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsCmpEnabledUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsHideCMPForUpdatingUsersEnabledUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.IsShowCMPBeforeOptinEnabledUseCase
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldCMPPreloadUseCase
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldShowCMPOptionInMenuUseCase
import info.myapp.allemailaccess.presentation.home.viewmodel.HomeViewModel
import info.myapp.allemailaccess.presentation.main.viewmodel.MainViewModel
import info.myapp.allemailaccess.presentation.splash.usecases.PrepareSplashScreenStateUseCase
import info.myapp.allemailaccess.presentation.splash.viewmodel.SplashViewModel
import info.myapp.allemailaccess.templates.data.TemplateDatabase
import info.myapp.allemailaccess.templates.ui.TemplateViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * What dataModule resolves but doesn't bind, the use cases and the view models.
 */
val appModule = module {
    // As a factory, each request calls getDatabase again and takes a fresh DAO from its result.
    factory { TemplateDatabase.getDatabase(androidContext()).templateDao() }
    factory { EventDatabase.getDatabase(androidContext()).eventDao() }
    factory { PreferenceManager.getDefaultSharedPreferences(androidContext()) }
    // Binds the interface to its implementation, so every injection of IsConsentRequiredUseCase
    // gets IsConsentRequiredUseCaseImpl built with one resolved dependency.
    factory<IsConsentRequiredUseCase> { IsConsentRequiredUseCaseImpl(get()) }

    // These definitions are passed as values declared outside this module instead of inline
    // lambdas.
    factory(definition = AutoCompleteUseCaseDefinition)
    factory(definition = GetLegalUrlsUseCaseDefinition)
    factory(definition = GetLocationAddressUseCaseDefinition)
    factory(definition = GetLocationUseCaseDefinition)
    factory(definition = GetSelectedProvidersUseCaseDefinition)
    factory(definition = SearchPlacesUseCaseDefinition)
    factory(definition = ShouldShowCmpAfterOptinUseCaseDefinition)

    factory { FetchRemoteConfigDataUseCase(get()) }
    factory { IsCmpEnabledUseCase(get()) }
    factory { IsShowCMPBeforeOptinEnabledUseCase(get()) }
    factory { IsHideCMPForUpdatingUsersEnabledUseCase(get()) }
    factory { PrepareSplashScreenStateUseCase(get(), get(), get(), get()) }
    factory { ShouldCMPPreloadUseCase(get()) }
    factory { ShouldAllowPersonalisedAdsUseCase(get(), get()) }
    factory { ShouldShowCMPOptionInMenuUseCase(get()) }

    viewModel { params -> SplashViewModel(params.get(), params.get(), get(), get()) }
    // Destructuring takes the first two parameters by position as Booleans. MainActivity passes
    // isInstalledFromUpdate, then the negated opt-in check, in that order.
    viewModel { (installedFromUpdate: Boolean, shouldShowOptin: Boolean) ->
        MainViewModel(installedFromUpdate, shouldShowOptin, get(), get(), get(), get())
    }
    viewModel { HomeViewModel(get()) }
    viewModel { TemplateViewModel(get()) }
    viewModel { CalendarViewModel(get()) }
    // Needs one parameter from the caller through parametersOf; the rest come from Koin.
    viewModel { params -> CalendarPagerViewModel(params.get(), get()) }
    viewModel { params -> CalendarDayEventViewModel(params.get(), get(), get()) }
    // Declared as a factory, not viewModel, so each injection builds a new EditCalendarViewModel
    // that no ViewModelStore keeps across configuration changes.
    factory { EditCalendarViewModel(get(), get()) }
}

object KoinHelper {
    /** Starts Koin for this application; a Koin already started in this process is stopped first. */
    fun start(app: Application) {
        // startKoin fails when a Koin context already exists, so stopping first lets start run
        // again in the same process.
        stopKoin()
        startKoin {
            androidContext(app)
            // Both modules load into one context, so a get() in either can resolve a type declared
            // in the other.
            modules(dataModule, appModule)
        }
    }
}
