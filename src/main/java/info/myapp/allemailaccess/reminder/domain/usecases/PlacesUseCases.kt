/*
 * Declares four use cases with one dependency each. AutoCompleteUseCase and SearchPlacesUseCase
 * hold a PlacesRepository, GetLocationUseCase a LocationManager, and GetLocationAddressUseCase a
 * GeoCoderManager.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.GeoCoderManager
import info.myapp.allemailaccess.reminder.domain.LocationManager
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository

class AutoCompleteUseCase(private val placesRepository: PlacesRepository)

class SearchPlacesUseCase(private val placesRepository: PlacesRepository)

class GetLocationUseCase(private val locationManager: LocationManager)

class GetLocationAddressUseCase(private val geoCoderManager: GeoCoderManager)
