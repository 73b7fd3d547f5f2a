/*
 * Declares the service type that PlacesRepositoryImpl receives in its constructor.
 */
package info.myapp.allemailaccess.reminder.data.remote.api

interface PlacesApiService
