/*
 * Pairs each domain manager interface with a class that takes an Android Context:
 * GeoCoderManagerImpl, GeofenceManagerImpl and LocationManagerImpl each implement the interface
 * with the same root name.
 */
package info.myapp.allemailaccess.reminder.data.remote

import android.content.Context
import info.myapp.allemailaccess.reminder.domain.GeoCoderManager
import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.domain.LocationManager

class GeoCoderManagerImpl(private val context: Context) : GeoCoderManager

class GeofenceManagerImpl(private val context: Context) : GeofenceManager

class LocationManagerImpl(private val context: Context) : LocationManager
