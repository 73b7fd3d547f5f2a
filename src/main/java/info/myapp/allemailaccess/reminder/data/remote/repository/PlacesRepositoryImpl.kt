/*
 * Implements PlacesRepository on top of a PlacesApiService handed in through the constructor.
 */
package info.myapp.allemailaccess.reminder.data.remote.repository

import info.myapp.allemailaccess.reminder.data.remote.api.PlacesApiService
import info.myapp.allemailaccess.reminder.domain.repository.PlacesRepository

class PlacesRepositoryImpl(private val placesApiService: PlacesApiService) : PlacesRepository
