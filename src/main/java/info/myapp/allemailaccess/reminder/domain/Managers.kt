/*
 * Declares the three manager interfaces that the remote Impl classes implement.
 */
package info.myapp.allemailaccess.reminder.domain

interface GeoCoderManager

interface GeofenceManager

interface LocationManager
