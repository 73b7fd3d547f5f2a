/*
 * Shows one day's calendar entries in a list for the date stored in the fragment's arguments. It
 * opens the details screen either for a tapped entry or for a new blank one-hour event that starts
 * at that date. The view model is built with the same date, and its list flow is collected only
 * while the fragment is resumed. Each emission replaces the adapter's list and scrolls to the
 * first item whose date equals the start date. A native ad is shown once the app's ad list becomes
 * non-empty. Going back pops this fragment and asks the hosting activity to show the calendar
 * grid.
 */
package info.myapp.allemailaccess.calendar.ui

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.appvestor.adssdk.ads.manager.AdManager
import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.Banner
import com.appvestor.adssdk.ads.model.ads.NativeAdModel
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.is24HourFormat
import info.myapp.allemailaccess.calendar.adapter.CalendarDayEventsAdapter
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.model.EventType
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarDayEventViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarDayEventsBinding
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CalendarDayEventsFragment() : BaseFragment(){
    // Kept in the arguments, which the system hands back when it recreates the fragment.
    constructor(startDate: Long) : this() { arguments = bundleOf("startDate" to startDate) }
    /**
     * The date is read again on each access. requireArguments throws if the fragment was created
     * with the no-argument constructor and no arguments were set, so the view model and both click
     * handlers depend on them.
     */
    private val startDate get() = requireArguments().getLong("startDate")

    /**
     * The view model is created lazily, on first access in onViewCreated, and receives the start
     * date as its factory parameter.
     */
    val viewModel by viewModel<CalendarDayEventViewModel> { parametersOf(startDate) }
    /**
     * This is assigned only in setupRecycler, and only when a context exists. The flow collector
     * calls it, so it must be set before collection starts.
     */
    lateinit var calendarDayEventsAdapter: CalendarDayEventsAdapter
    /**
     * This holds the last native ad that was bound. While it is null or NoAdAvailable, showAd may
     * request another ad.
     */
    private var adModel: AdModel? = null

    /**
     * The tapped entry goes to the details activity as the parcelable "event" extra. That activity
     * treats any eventId other than -1 as edit mode.
     */
    private fun onEventClicked(calendarEvents: CalendarEvents){
        context?.run {
            val bundle = Bundle()
            bundle.putParcelable("event", calendarEvents)
            val intent = Intent(this, CalendarEventDetailsActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun setupRecycler(){
        context?.run {
            binding.calendarDayEventRecycler.layoutManager = LinearLayoutManager(this)
            // The adapter starts empty and is filled by updateList from the flow. The 24-hour
            // format flag is read once, here.
            calendarDayEventsAdapter = CalendarDayEventsAdapter(emptyList(), is24HourFormat(), this@CalendarDayEventsFragment::onEventClicked)
            binding.calendarDayEventRecycler.adapter = calendarDayEventsAdapter
        }
    }

    lateinit var binding: FragmentCalendarDayEventsBinding

    companion object {
        val TAG: String = CalendarDayEventsFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding =
            FragmentCalendarDayEventsBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before the collector below is launched, because emit calls the lateinit
        // adapter.
        setupRecycler()

        binding.calendarDayEventsImgDisplayCalendarGrid.setOnClickListener {
            handleOnBackPressed()
        }
        binding.addEventButton.setOnClickListener {
            context?.run {
                // An eventId of -1 marks a new event, so the details activity opens it outside
                // edit mode. For example, a startDate of 9:00 gives a 9:00–10:00 event with its
                // notification at 9:00.
                val event = CalendarEvents(
                    eventId = -1,
                    title = "",
                    dateTimeInMillis = startDate,
                    durationInMillis = DateUtils.HOUR_IN_MILLIS,
                    notificationTimeMillis = startDate,
                    note = "",
                    type = EventType.Event.type,
                )
                val bundle = Bundle()
                bundle.putParcelable("event", event)
                val intent = Intent(this, CalendarEventDetailsActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

            }
        }

        // The coroutine is launched in the view lifecycle scope but repeats on the fragment's own
        // lifecycle. Collection restarts on each resume and is cancelled when the fragment drops
        // below RESUMED, so a fresh flow is requested every time.
        viewLifecycleOwner.lifecycleScope.launch {
            this@CalendarDayEventsFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.getEventForCalendarDate(startDate).collect(
                    object :
                        FlowCollector<List<CalendarDayEvent>> {
                        override suspend fun emit(value: List<CalendarDayEvent>) {
                            calendarDayEventsAdapter.updateList(value)

                            // indexOfFirst returns -1 when no item matches the start date exactly,
                            // and the list then keeps its current position.
                            val scrollToPosition = value.indexOfFirst { it.date == startDate }
                            if (scrollToPosition != -1) {
                                binding.calendarDayEventRecycler.smoothScrollToPosition(scrollToPosition)
                            }
                        }
                    },
                )
            }
        }

        binding.calendarDayEventsTvMonth.text = viewModel.getMonthTitle()

        // Null or empty ad lists are ignored. Any non-empty list calls showAd, which returns early
        // once a real ad is bound.
        val adsObserver = Observer<List<AdModel>?> { ads ->
            if(!ads.isNullOrEmpty()){
                showAd()
            }
        }

        AllEmailAccessApplication.getInstance()?.withAdManager {
            it.getAdList().observe(viewLifecycleOwner, adsObserver)
        }
    }

    // Only requests an ad when none is shown yet or the last one was unavailable
    private fun showAd(){
        if(adModel != null && adModel !is NoAdAvailable){
            return
        }
        AllEmailAccessApplication.getInstance()?.withAdManager {
            bindAdViews(it)
        }
    }

    /**
     * Only a NativeAdModel is used. Any other result leaves adModel unchanged, so a later ad list
     * update tries again.
     */
    private fun bindAdViews(adManager: AdManager){
        val imageAd = adManager.getNativeAd()
        if(imageAd is NativeAdModel){
            adModel = imageAd
            val adView = adManager.renderAd(imageAd, Banner)
            binding.adAdView.adPlaceholder.visibility = View.GONE
            // A view can have only one parent, so the rendered view is detached from any previous
            // container before it is added here.
            if(adView != null){
                (adView.parent as? ViewGroup)
                ?.removeView(adView)
            }
            binding.adAdView.adContainer.removeAllViews()
            if (adView != null) binding.adAdView.adContainer.addView(adView)
        }
    }

    /**
     * The back press is always reported as handled.
     */
    override fun handleOnBackPressed(): Boolean {
        parentFragmentManager.popBackStack()
        (activity as? IFragmentNavigator)?.run {
            navigateToFragment(CalendarFragment())
        }
        return true
    }
}
