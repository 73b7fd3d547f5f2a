/*
 * Declares the ReminderDao type that RemindersRepositoryImpl is built on.
 */
package info.myapp.allemailaccess.reminder.data.local.dao

interface ReminderDao
