/*
 * Declares the reminders and places repository interfaces that the data layer implements.
 */
package info.myapp.allemailaccess.reminder.domain.repository

interface RemindersRepository

interface PlacesRepository
