/*
 * Declares the Koin bindings that map repository and manager interfaces to their implementations.
 * Every entry is a factory, so each injection builds a new object and no instance is shared
 * between callers. Most constructors take either a dependency resolved from the graph or the
 * application context. Those dependencies are not defined here, so a module that provides them
 * must be loaded alongside this one. The CMPManager entry also expects the caller to pass a
 * definition parameter when resolving it.
 */
package info.myapp.allemailaccess.di

import android.content.SharedPreferences
import info.myapp.allemailaccess.attachments.AttachmentManager
import info.myapp.allemailaccess.attachments.IAttachmentManager
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.data.db.EventDAO
import info.myapp.allemailaccess.calendar.data.repos.EventRepository
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.data.repositories.preferences.CMPRepositoryImpl
import info.myapp.allemailaccess.data.repositories.remoteconfig.RemoteConfigRepositoryImpl
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository
import info.myapp.allemailaccess.presentation.base.cmp.CMPManager
import info.myapp.allemailaccess.reminder.data.local.RemindersRepositoryImpl
import info.myapp.allemailaccess.reminder.data.local.dao.ReminderDao
import info.myapp.allemailaccess.reminder.data.local.repository.EmailProvidersRepositoryImpl
import info.myapp.allemailaccess.reminder.data.remote.GeoCoderManagerImpl
import info.myapp.allemailaccess.reminder.data.remote.GeofenceManagerImpl
import info.myapp.allemailaccess.reminder.data.remote.LocationManagerImpl
import info.myapp.allemailaccess.reminder.data.remote.api.PlacesApiService
import info.myapp.allemailaccess.reminder.data.remote.repository.PlacesRepositoryImpl
import info.myapp.allemailaccess.reminder.domain.GeoCoderManager
import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.domain.LocationManager
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import info.myapp.allemailaccess.templates.data.ITemplatesRepository
import info.myapp.allemailaccess.templates.data.TemplateDao
import info.myapp.allemailaccess.templates.data.TemplatesRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Callers must inject by the interface type named in angle brackets; asking for an implementation
 * class directly finds no definition in this module.
 */
val dataModule = module {

    // If no loaded module supplies the DAO, get throws when this repository is first requested,
    // not when the module is loaded.
    factory<RemindersRepository> { RemindersRepositoryImpl(get<ReminderDao>()) }

    factory<PlacesRepository> { PlacesRepositoryImpl(get<PlacesApiService>()) }

    factory<EmailProvidersRepository> { EmailProvidersRepositoryImpl(get<SharedPreferences>()) }

    factory<ITemplatesRepository> { TemplatesRepository(get<TemplateDao>()) }

    factory<IEventRepository>  { EventRepository(get<EventDAO>()) }

    // androidContext() only works if startKoin was given a context; otherwise this entry and the
    // other context-based ones below fail to resolve.
    factory<IAttachmentManager> { AttachmentManager(androidContext()) }

    factory<GeoCoderManager> { GeoCoderManagerImpl(androidContext()) }

    factory<LocationManager> { LocationManagerImpl(androidContext()) }

    factory<GeofenceManager>{ GeofenceManagerImpl(androidContext()) }

    factory<DateHelper> {DateHelper(androidContext())}

    factory<CMPRepository> { CMPRepositoryImpl(androidContext()) }

    // The only entry here built without any injected dependency.
    factory<RemoteConfigRepository> { RemoteConfigRepositoryImpl() }

    // The Activity is passed in as a definition parameter by the caller
    factory<CMPManager> { params -> CMPManager(params.get(),get<IsConsentRequiredUseCase>()) }


}
