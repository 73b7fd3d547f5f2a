/*
 * Shows one month as a seven-column day grid. The month index travels in the fragment arguments
 * and is handed to CalendarPagerViewModel. The view model's calendarDays flow refills the grid
 * adapter while the fragment is resumed. Today's weekday label is coloured white. A day tap opens
 * CalendarDayEventsFragment for that date, and an event tap starts CalendarEventDetailsActivity
 * carrying the event.
 */
package info.myapp.allemailaccess.calendar.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.adapter.CalendarAdapter
import info.myapp.allemailaccess.calendar.adapter.CustomGridLayoutManager
import info.myapp.allemailaccess.calendar.data.model.CalendarDay
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarPagerViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarPagerBinding
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar

class CalendarPagerFragment() : BaseFragment() {
    // Kept in the arguments, which the system hands back when it recreates the fragment.
    constructor(monthIndex: Int) : this() { arguments = bundleOf("monthIndex" to monthIndex) }
    /**
     * Read on every access. requireArguments throws if the no-argument constructor was used and no
     * arguments were ever set.
     */
    private val monthIndex get() = requireArguments().getInt("monthIndex")
    lateinit var binding: FragmentCalendarPagerBinding
    lateinit var calendarAdapter: CalendarAdapter
    /**
     * Lazy: the first access is in initView's collector, after the arguments exist.
     */
    private val viewModel: CalendarPagerViewModel by viewModel { parametersOf(monthIndex) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            FragmentCalendarPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // When the fragment is not attached, the method returns before the grid gets a layout
        // manager or adapter.
        val context = this.context ?: return
        val white = ContextCompat.getColor(context, R.color.white)
        // Only one label changes. On a Wednesday in the device's default time zone, for example,
        // only wednesdayTv turns white.
        when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> binding.sundayTv.setTextColor(white)
            Calendar.MONDAY -> binding.mondayTv.setTextColor(white)
            Calendar.TUESDAY -> binding.tuesdayTv.setTextColor(white)
            Calendar.WEDNESDAY -> binding.wednesdayTv.setTextColor(white)
            Calendar.THURSDAY -> binding.thursdayTv.setTextColor(white)
            Calendar.FRIDAY -> binding.fridayTv.setTextColor(white)
            Calendar.SATURDAY -> binding.saturdayTv.setTextColor(white)
        }

        // Starts empty; the first calendarDays emission supplies the days.
        calendarAdapter = CalendarAdapter(
            emptyList(),
            ::onDayClick,
            ::onEventClick
        )
        // Seven spans, one column per weekday label.
        binding.calendarGridView.layoutManager = CustomGridLayoutManager(context, 7)
        binding.calendarGridView.adapter = calendarAdapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts on every resume and is cancelled on pause, so the grid refreshes
            // each time the fragment comes back to the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.calendarDays.collect { days ->
                    calendarAdapter.updateDays(days)
                }
            }
        }
    }

    internal fun onDayClick(day: CalendarDay) {
        (activity as? IFragmentNavigator)?.navigateToFragment(CalendarDayEventsFragment(day.date))
    }

    internal fun onEventClick(event: CalendarEvents) {
        context?.let { ctx ->
            val bundle = Bundle().apply {
                putParcelable("event", event)
                // "fromPager" is set true here. CalendarFragment's add button starts the same
                // activity with no extras.
                putBoolean("fromPager", true)
            }
            val detailsIntent = Intent(ctx, CalendarEventDetailsActivity::class.java)
            detailsIntent.putExtras(bundle)
            startActivity(detailsIntent)
        }
    }

    /**
     * Same behaviour as CalendarFragment: pop this fragment, go to HomeFragment, and report the
     * press as handled.
     */
    override fun handleOnBackPressed(): Boolean {
        parentFragmentManager.popBackStack()
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
        return true
    }

}
