/*
 * Backs RemindersRepository with an implementation built on a ReminderDao passed in.
 */
package info.myapp.allemailaccess.reminder.data.local

import info.myapp.allemailaccess.reminder.data.local.dao.ReminderDao
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository

class RemindersRepositoryImpl(private val reminderDao: ReminderDao) : RemindersRepository
