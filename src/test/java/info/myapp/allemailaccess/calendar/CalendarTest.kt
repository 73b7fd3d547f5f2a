/*
 * Drives the calendar through MainActivity and CalendarEventDetailsActivity under Robolectric,
 * against the app's EventDatabase, which is emptied before each test. Tests reach screens as a
 * user does (home, then the calendar nav button, or an intent such as a notification's). They act
 * on views, pickers and dialogs, then check titles, toasts, stored rows, started intents, alarms
 * and notifications. Database work and fragment swaps finish on the main looper and background
 * threads, so settle() or waitFor() sits between steps. Some tests change the default time zone,
 * and restoreZone puts back the one captured when the test class was built.
 */
package info.myapp.allemailaccess.calendar

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.calldorado.CalldoradoApplication
import com.calldorado.optin.OptinApi
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.alarmManager.CalendarEventsAlarmHelper
import info.myapp.allemailaccess.calendar.data.db.EventDatabase
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventsFragment
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsFragment
import info.myapp.allemailaccess.calendar.ui.CalendarFragment
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.utilities.Util
import info.myapp.allemailaccess.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Date
import java.util.TimeZone
import com.google.android.material.R as M

/** Runs the main looper with its clock moving (frames, scrolls) until [done], then a little more. */
private fun settle(done: () -> Boolean = { true }) {
    // idleFor also moves Robolectric's looper clock 100 ms per pass, so delayed posts, frames and
    // scroll settling run, and done is checked after each pass. If done never holds, waitFor stops
    // after 10 s of real time and settle just returns; callers then see the failure in their own
    // asserts.
    waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }
    // These three extra passes, each adding 100 ms of looper clock, let work posted by the last
    // pass finish before views are read, for example layout after a fragment swap.
    repeat(3) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
}

/**
 * Formats in the current default locale and zone, so expected text follows any zone a test has
 * set.
 */
private fun format(pattern: String, millis: Long) = SimpleDateFormat(pattern).format(Date(millis))

/** Month view, day list, event details and alarms, reached as the app reaches them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalendarTest {
    private val app = RuntimeEnvironment.getApplication()
    // One database instance for the app, reached through the application context; every dao call
    // here is wrapped in runBlocking on Dispatchers.IO.
    private val dao = EventDatabase.getDatabase(app).eventDao()
    // Captured when the test instance is built, before any test moves the default zone.
    private val zone = TimeZone.getDefault()
    // A getter, so each read gives the text of the latest toast at that moment, or null if none
    // was shown.
    private val toast get() = ShadowToast.getTextOfLatestToast()
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    // Blocks until every table is emptied off the main thread, so no test sees another's events.
    @Before
    fun clear() = runBlocking(Dispatchers.IO) { EventDatabase.getDatabase(app).clearAllTables() }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    // Epoch millis for today's midnight, moved by months first and then days, with the hour and
    // minute set. For example, at(1, 9) is tomorrow at 09:00 and at(0, 0, months = 1) is next
    // month's same date at midnight. Calendar clamps the day when the month is shorter.
    private fun at(days: Int, hour: Int, minute: Int = 0, months: Int = 0) = Calendar.getInstance().apply {
        setMidnight(); add(Calendar.MONTH, months); add(DAY_OF_MONTH, days); set(HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
    }.timeInMillis

    // Inserts a one-hour event and returns a copy whose eventId is the id the dao gave it. The
    // copy then compares equal to the event the app loads and puts in intents.
    private fun insert(title: String, start: Long, note: String = "") = runBlocking(Dispatchers.IO) {
        CalendarEvents(0, title, start, HOUR_IN_MILLIS, start, note, 0).let { it.copy(eventId = dao.insert(it).toInt()) }
    }

    // Every stored event: the range 0 to Long.MAX_VALUE covers all start times, and first() takes
    // the flow's current emission.
    private fun stored() = runBlocking(Dispatchers.IO) { dao.getEventsBetween(0, Long.MAX_VALUE).first() }

    // Each call removes the oldest started intent from the shadow queue and returns null once the
    // queue is empty.
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    // The typed getParcelableExtra overload, returning null when there is no "event" extra.
    private fun Intent.event() = getParcelableExtra("event", CalendarEvents::class.java)

    // The fragment now in the main container; tests wait on its type to know that a navigation has
    // finished.
    private fun shown() = main.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    private fun <T : View> find(id: Int) = main.findViewById<T>(id)

    private val title get() = find<TextView>(R.id.month_title).text.toString()

    // The standalone month name and year of the month `months` away from the current one, as the
    // month title is expected to read.
    private fun monthTitle(months: Int) = format("LLLL yyyy", at(0, 0, months = months))

    // Child 0 of a ViewPager2 is its inner RecyclerView. This returns the first page fully in
    // view, or -1 while a scroll is part way, so comparing it with currentItem shows that the
    // pager has come to rest.
    private fun onScreen(pager: ViewPager2) =
        ((pager.getChildAt(0) as RecyclerView).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

    private fun openMonthView(): ViewPager2 {
        // Accepting the opt-in first keeps its dialog from covering home.
        OptinApi.accept(app)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        settle { shown() is HomeFragment }
        // Drains the started-activity queue, so later started() calls only see intents the test
        // itself causes.
        while (started() != null) Unit
        find<View>(R.id.nav_calendar).performClick()
        settle { shown() is CalendarFragment }
        // A second settle lets the month pager lay out its pages after the fragment is shown.
        settle()
        return find(R.id.month_pager)
    }

    /** As after process death: the system recreates MainActivity and the screen it showed. */
    private fun recreate() {
        // recreate() saves state, destroys the activity and builds a new one. main must point at
        // the new instance, because views of the old one are gone.
        main = controller.recreate().get()
        settle()
    }

    @Test
    fun monthViewOpensOnTheCurrentMonthAndGrowsAtEitherEnd() {
        // monthIndices maps each pager position to an offset in months from the current month.
        val pager = openMonthView()
        val months = (shown() as CalendarFragment).calendarPagerAdapter
        // The pager opens on offset 0, the current month.
        assertEquals(0L, months.monthIndices[pager.currentItem])
        assertEquals(monthTitle(0), title)
        pager.setCurrentItem(pager.currentItem + 1, false)
        settle()
        assertEquals(monthTitle(1), title)
        // Moving to the last page makes the adapter add 12 months after it.
        val count = months.itemCount
        pager.setCurrentItem(count - 1, false)
        settle()
        assertEquals(count + 12, months.itemCount)
        // The page at position count - 1 is still shown, since new months are only added past it.
        assertEquals(monthTitle(months.monthIndices[count - 1].toInt()), title)
        // Dragging from position 1 back onto position 0 makes the adapter add 12 months before it,
        // 24 more in all. The checks below require the pager to keep the same month fully in view,
        // with the title matching it.
        pager.setCurrentItem(1, false)
        settle()
        pager.beginFakeDrag() // a swipe back onto the first page
        pager.fakeDragBy(pager.width * 0.6f)
        pager.endFakeDrag()
        settle()
        assertEquals(count + 24, months.itemCount)
        assertEquals(onScreen(pager), pager.currentItem)
        assertEquals(monthTitle(months.monthIndices[pager.currentItem].toInt()), title)

        // The add button starts the details screen with no "event" extra, which is how a new event
        // is opened.
        find<View>(R.id.add_event_button).performClick()
        val add = started()!!
        assertEquals(CalendarEventDetailsActivity::class.java.name, add.component!!.className)
        assertFalse(add.hasExtra("event"))
        // Back on the calendar returns to home rather than closing the app.
        main.onBackPressedDispatcher.onBackPressed()
        settle { shown() is HomeFragment }
        assertTrue(shown() is HomeFragment)

        // As a saved event's notification opens it.
        repeat(10) {
            val open = Intent(app, MainActivity::class.java).putExtra(MainActivity.FROM_CALENDAR, true)
            main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
            settle { shown() is CalendarFragment }
            settle()
            val opened = find<ViewPager2>(R.id.month_pager)
            assertEquals(monthTitle(0), title)
            assertEquals(onScreen(opened), opened.currentItem)
            assertEquals(0L, (shown() as CalendarFragment).calendarPagerAdapter.monthIndices[opened.currentItem])
        }
    }

    @Test
    fun monthPageShowsTheDaysWithTheirEventsAndOpensThem() {
        // Taken before the calendar opens, for the expected grid size, weekday and day number.
        val today = Calendar.getInstance()
        val lunch = insert("Lunch", at(0, 12))
        openMonthView()
        // The recreated month page must still show the inserted event.
        recreate()
        val pager = find<ViewPager2>(R.id.month_pager)
        // The view of the page now shown, taken from the pager's inner RecyclerView.
        val page = (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(pager.currentItem)!!
        val grid = page.findViewById<RecyclerView>(R.id.calendar_grid_view)
        assertEquals(7, (grid.layoutManager as GridLayoutManager).spanCount)
        // Blank cells before day 1, with Sunday in column 0, since DAY_OF_WEEK counts Sunday as 1.
        // A month starting on a Wednesday (4) gives lead 3.
        val lead = Calendar.getInstance().apply { set(DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK) - 1
        // Cells are rounded up to whole weeks: with lead 3 and 31 days, (3 + 31 + 6) / 7 * 7 = 35.
        assertEquals((lead + today.getActualMaximum(DAY_OF_MONTH) + 6) / 7 * 7, grid.adapter!!.itemCount)
        val header = page.findViewById<View>(R.id.sunday_tv).parent as ViewGroup
        // Only today's weekday column in the header is drawn in white.
        val white = (0 until 7).filter { (header.getChildAt(it) as TextView).currentTextColor == Color.WHITE }
        assertEquals(listOf(today.get(Calendar.DAY_OF_WEEK) - 1), white)

        // Day n sits at position lead + n - 1; with lead 3, day 10 is cell 12.
        val cell = grid.layoutManager!!.findViewByPosition(lead + today.get(DAY_OF_MONTH) - 1)!!
        assertEquals("${today.get(DAY_OF_MONTH)}", cell.findViewById<TextView>(R.id.calendar_day_number).text)
        val event = cell.findViewById<ViewGroup>(R.id.calendar_day_events).getChildAt(0) as TextView
        assertEquals("Lunch", event.text)
        event.performClick()
        val details = started()!!
        // Clicking the event chip opens details with the stored event and fromPager set.
        assertTrue(details.event() == lunch && details.getBooleanExtra("fromPager", false))

        // A day opens its list, whose back returns here; the mode button opens today's list.
        cell.performClick()
        settle { shown() is CalendarDayEventsFragment }
        // Waits until the day list has rows, then returns the first row.
        fun firstRow() = find<RecyclerView>(R.id.calendar_day_event_recycler).also { list -> settle { list.childCount > 0 } }.getChildAt(0)
        // Today's row holds exactly one event, the lunch.
        assertEquals(1, firstRow().findViewById<ViewGroup>(R.id.calendar_day_event_list).childCount)
        // The grid icon in the day list goes back to the month grid.
        find<View>(R.id.calendar_day_events_img_display_calendar_grid).performClick()
        settle { shown() is CalendarFragment }
        // The mode button opens the day list for the current month, with today as the first row.
        find<View>(R.id.mode_button).performClick()
        settle { shown() is CalendarDayEventsFragment }
        assertEquals(monthTitle(0), find<TextView>(R.id.calendar_day_events_tv_month).text)
        assertEquals(format("EEEE, d MMMM", at(0, 0)), firstRow().findViewById<TextView>(R.id.calendar_day_event_date).text)
    }

    @Test
    fun dayListGroupsTheMonthsEventsByDayScrollsToTheDateAndAddsOnIt() {
        // Midnight on the 1st of next month; day(d, hour) picks a day and hour in that month.
        val month = Calendar.getInstance().apply { setMidnight(); set(DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        fun day(d: Int, hour: Int = 0) = (month.clone() as Calendar).apply { set(DAY_OF_MONTH, d); set(HOUR_OF_DAY, hour) }.timeInMillis
        (1..28).forEach { insert("Day $it", day(it, 9)) }
        val early = insert("Early", day(25, 7))
        // Day 28 plus 4 days is past day 31, so this event belongs to a later month and must not
        // add a row.
        insert("Next month", day(28, 9) + 4 * 24 * HOUR_IN_MILLIS)
        openMonthView()
        // Opens the day list aimed at day 25, then recreates the activity, so the scroll must also
        // survive recreation.
        main.navigateToFragment(CalendarDayEventsFragment(day(25)))
        settle { shown() is CalendarDayEventsFragment }
        recreate()
        val list = find<RecyclerView>(R.id.calendar_day_event_recycler)
        val rows = list.layoutManager as LinearLayoutManager
        // Rows are one per day and zero-based, so day 25 is position 24. A first visible position
        // above 0 proves that the list scrolled there instead of staying at the top.
        settle { rows.findLastVisibleItemPosition() >= 24 }
        assertTrue(rows.findFirstVisibleItemPosition() > 0)
        assertEquals(28, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(24)!!.itemView
        assertEquals(format("EEEE, d MMMM", day(25)), row.findViewById<TextView>(R.id.calendar_day_event_date).text)
        val events = row.findViewById<ViewGroup>(R.id.calendar_day_event_list)
        // Events within a day are ordered by start time, 07:00 before 09:00. The title is the part
        // after the last double space in the row text.
        assertEquals(listOf("Early", "Day 25"), (0 until events.childCount).map { (events.getChildAt(it) as TextView).text.split("  ").last() })

        // The newly opened details screen receives the tapped event.
        events.getChildAt(0).performClick()
        assertEquals(early, started()!!.event())
        find<View>(R.id.add_event_button).performClick()
        // Adding from the day list passes a new event with eventId -1, starting at midnight of the
        // day shown and lasting one hour.
        val new = started()!!.event()!!
        assertEquals(listOf(-1L, day(25), HOUR_IN_MILLIS), listOf(new.eventId.toLong(), new.dateTimeInMillis, new.durationInMillis))
    }

    /** A zone west of UTC (the date picker's UTC midnight is the day before there) where it is 08-20 h now. */
    private fun dayTimeWestOfUtc(): Int {
        // Takes the first offset k in 1..12 with local hour (utcHour - k) mod 24 in 8..20. Any
        // twelve hours in a row meet that thirteen-hour window, so first() always finds one; for
        // example, utcHour 3 gives k = 7 and local 20. Tests then use hour + 1 and hour + 2, which
        // stay on the same day.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(HOUR_OF_DAY)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-" + (1..12).first { (utcHour - it + 24) % 24 in 8..20 }))
        return Calendar.getInstance().get(HOUR_OF_DAY)
    }

    // Launches the details activity for an intent and gives access to its fragment's bound views.
    private inner class Details(intent: Intent) {
        val controller = Robolectric.buildActivity(CalendarEventDetailsActivity::class.java, intent).setup().also { settle() }
        val activity: CalendarEventDetailsActivity get() = controller.get()
        /**
         * Read again on each access, so it follows the fragment the activity holds now.
         */
        val views get() = (activity.supportFragmentManager.findFragmentById(R.id.fragment_host) as CalendarEventDetailsFragment).binding

        /**
         * Clicking the time field opens the time picker; settle lets the dialog attach.
         */
        fun showTimes() = views.calendarEventTimeTv.performClick().also { settle() }

        fun pickTime(hour: Int, minute: Int, ok: Boolean = true) {
            // Sets the hour and minute by reflection, calling the setters on the picker's private
            // time object.
            val picker = activity.supportFragmentManager.findFragmentByTag("time_dialog") as MaterialTimePicker
            val time = MaterialTimePicker::class.java.getDeclaredField("time").apply { isAccessible = true }.get(picker)
            mapOf("setHourOfDay" to hour, "setMinute" to minute)
                .forEach { (set, value) -> time.javaClass.getMethod(set, Int::class.java).apply { isAccessible = true }.invoke(time, value) }
            // OK confirms the pick; dismiss closes the picker without confirming.
            if (ok) picker.requireView().findViewById<View>(M.id.material_timepicker_ok_button).performClick() else picker.dismiss()
            settle()
        }

        /** Clicks a button of the CalendarConfirmationDialog shown, after checking its title. */
        fun answer(title: Int, positive: Boolean) = ShadowDialog.getLatestDialog().run {
            assertEquals(app.getString(title), findViewById<TextView>(R.id.calendar_dialog_title).text)
            findViewById<View>(if (positive) R.id.calendar_dialog_positive else R.id.calendar_dialog_negative).performClick()
            settle()
        }
    }

    private fun open(event: CalendarEvents? = null) =
        Details(Intent(app, CalendarEventDetailsActivity::class.java).apply { event?.let { putExtra("event", it) } })

    @Test
    fun newEventIsMadeWithThePickersStoredWithItsAlarmAndClosedAndItsErrorsGiveToasts() {
        val hour = dayTimeWestOfUtc()
        // A start after the end drops the end; left without a new one, nothing is saved.
        with(open()) {
            views.eventTileTv.setText("Gym")
            showTimes()
            pickTime(22, 0)
            pickTime(23, 0, ok = false)
            views.calendarBtnSave.performClick()
        }
        // Saving with the start picked but no end gives the missing-range toast and stores
        // nothing.
        assertTrue(toast == app.getString(R.string.error_missing_time_range) && stored().isEmpty())

        val screen = open()
        with(screen) {
            // An empty title is rejected before anything else is checked.
            views.calendarBtnSave.performClick()
            assertEquals(app.getString(R.string.error_missing_title), toast)
            views.eventTileTv.setText("Dentist")
            // Confirms the picker's default date. West of UTC its UTC midnight falls on the local
            // previous day, yet the stored start must be today, so the date is checked after the
            // conversion back.
            views.eventDateTimeTv.performClick()
            settle()
            (activity.supportFragmentManager.findFragmentByTag("date_dialog") as MaterialDatePicker<*>)
                .requireView().findViewById<View>(M.id.confirm_button).performClick()
            showTimes()
            // An end of :00 before a start of :30 is refused with the invalid-range toast.
            pickTime(hour + 1, 30)
            pickTime(hour + 1, 0)
            assertEquals(app.getString(R.string.error_invalid_time_range), toast)
            showTimes()
            pickTime(hour + 1, 30)
            // A start of :30 and an end of :15 in the next hour give a 45-minute event.
            pickTime(hour + 2, 15)
            controller.pause().resume() // a short trip out of the app keeps the picks
            assertFalse(activity.isFinishing)
            views.calendarBtnSave.performClick()
        }
        // A successful save shows its toast and closes the screen.
        assertEquals(app.getString(R.string.successful_insertion), toast)
        assertTrue(screen.activity.isFinishing)
        val event = stored().single()
        assertEquals(listOf("Dentist", at(0, hour + 1, 30), 45 * MINUTE_IN_MILLIS), listOf(event.title, event.dateTimeInMillis, event.durationInMillis))
        // Exactly one alarm is set, at the event's notification time.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(event.notificationTimeMillis, alarm.triggerAtTime)
        // Saving also records the saved-event stat.
        assertTrue(Util.CALENDAR_EVENT_SAVED in CalldoradoApplication.J(app).stats)
    }

    @Test
    fun storedEventOpensFilledOnceAndItsDeleteDialogRemovesIt() = with(open(insert("Dentist", at(1, 10), "Bring card"))) {
        assertEquals(listOf("Dentist", "Bring card", app.getString(R.string.delete)),
            with(views) { listOf(eventTileTv, calendarDescriptionEt, calendarBtnCancel).map { it.text.toString() } })
        // An edit survives pause and resume; the stored values are not loaded over it again.
        views.eventTileTv.setText("Dentist at 10")
        controller.pause().resume()
        assertEquals("Dentist at 10", views.eventTileTv.text.toString())

        // After an edit, back asks to discard, and "no" keeps the screen open.
        activity.onBackPressedDispatcher.onBackPressed()
        answer(R.string.discard_event_title, positive = false)
        assertFalse(activity.isFinishing)
        // Delete asks for confirmation. Deletion runs asynchronously, so the test waits until the
        // row is gone before checking the toast and that the screen closed.
        views.calendarBtnCancel.performClick()
        answer(R.string.delete_event, positive = true)
        settle { stored().isEmpty() }
        assertTrue(stored().isEmpty() && toast == app.getString(R.string.deleted_successfully))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newEventAsksBeforeDiscardingOnceTypedOrCancelled() {
        // With a title typed, both the back image and system back ask before discarding; only
        // "yes" closes the screen.
        with(open()) {
            views.eventTileTv.setText("Call mum")
            activity.findViewById<View>(R.id.event_details_img_back).performClick()
            answer(R.string.discard_event_title, positive = false)
            assertFalse(activity.isFinishing)
            activity.onBackPressedDispatcher.onBackPressed()
            answer(R.string.discard_event_title, positive = true)
            assertTrue(activity.isFinishing)
        }
        with(open()) {
            // Cancel on a new event asks with the cancel_event dialog, and the screen closes even
            // after the negative button.
            views.calendarBtnCancel.performClick()
            answer(R.string.cancel_event, positive = false)
            assertTrue(activity.isFinishing)
        }
        // Nothing typed on a new screen: back closes it at once.
        with(open()) {
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(activity.isFinishing)
        }
        // None of these exits stored an event.
        assertTrue(stored().isEmpty())
    }

    @Test
    fun alarmPostsTheNotificationThatOpensTheEventAndClosesToTheCalendar() {
        val event = insert("Standup", at(1, 9))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // One call to setAlarm schedules exactly one alarm.
        CalendarEventsAlarmHelper.setAlarm(app, event)
        val alarm = alarms.scheduledAlarms.single()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Firing the alarm posts one notification with the event's title.
        alarms.fireAlarm(alarm)
        settle { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("Standup", shadowOf(notification).contentTitle)

        // savedIntent is the intent inside the notification's PendingIntent, so this opens the
        // details screen as a tap would.
        with(Details(shadowOf(notification.contentIntent).savedIntent)) {
            // Save shows only while the fields differ from the stored event. Typing the original
            // title back hides it again, so the check compares with the stored event rather than
            // flagging any edit.
            fun buttons() = listOf(views.calendarBtnSave.visibility, views.calendarBtnCancelWithoutChange.visibility)
            assertEquals(listOf(View.GONE, View.VISIBLE), buttons())
            views.eventTileTv.setText("Standup moved")
            assertEquals(listOf(View.VISIBLE, View.GONE), buttons())
            views.eventTileTv.setText("Standup")
            assertEquals(listOf(View.GONE, View.VISIBLE), buttons())
            // Closing without change finishes the screen and starts MainActivity with
            // FROM_CALENDAR, which opens the calendar.
            views.calendarBtnCancelWithoutChange.performClick()
            assertTrue(activity.isFinishing)
        }
        val next = started()!!
        assertTrue(next.component!!.className == MainActivity::class.java.name && next.getBooleanExtra(MainActivity.FROM_CALENDAR, false))

        // The alarm of an event deleted since posts nothing; a time moved into the past drops the alarm.
        runBlocking(Dispatchers.IO) { dao.delete(event) }
        // Sending the old alarm's PendingIntent again after the delete must not add a
        // notification; the count stays at 1.
        alarm.operation!!.send()
        settle()
        assertEquals(1, notifications.allNotifications.size)
        val moved = insert("Moved", at(1, 9))
        CalendarEventsAlarmHelper.setAlarm(app, moved)
        // Setting the alarm again with a notification time in the past cancels the pending one and
        // leaves none scheduled.
        CalendarEventsAlarmHelper.setAlarm(app, moved.copy(notificationTimeMillis = at(-1, 9)))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
