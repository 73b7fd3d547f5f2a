/*
 * Shows a horizontally swiped pager of months, sets the header title from the view model's month
 * text, and fills an ad slot with a native banner. initView creates the pager adapter and
 * registers the page callback. Each page selection then passes that page's month index to the view
 * model, whose month flow sets monthTitle. The adapter's month list is saved under "months" and
 * written back after initView has built the adapter. The application's ad list triggers showAd,
 * and adModel records the bound native ad so later emissions don't bind again.
 */
package info.myapp.allemailaccess.calendar.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.appvestor.adssdk.ads.manager.AdManager
import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.Banner
import com.appvestor.adssdk.ads.model.ads.NativeAdModel
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.adapter.CalendarPagerAdapter
import info.myapp.allemailaccess.calendar.setMidnight
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarBinding
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar

class CalendarFragment : BaseFragment() {
    companion object {
        val TAG: String = CalendarFragment::class.java.simpleName
    }

    lateinit var binding: FragmentCalendarBinding
    lateinit var calendarPagerAdapter: CalendarPagerAdapter
    private var adModel: AdModel? = null
    val calendarViewModel by viewModel<CalendarViewModel>()

    /**
     * Each selection can grow the adapter: landing on the last position appends twelve months and
     * landing on position 0 inserts twelve.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Extend the month range when the first or last page is reached
            if (position == calendarPagerAdapter.itemCount - 1) {
                // post runs the change after this callback returns, not while the pager is still
                // selecting the page.
                binding.monthPager.post { calendarPagerAdapter.append12Months() }
            } else if (position == 0) {
                binding.monthPager.post { calendarPagerAdapter.insert12Months() }
            }
            // Read before the extension, which runs on the next frame.
            val monthIndex = calendarPagerAdapter.monthIndices[position].toInt()
            // monthIndices holds Long values; the view model takes an Int.
            calendarViewModel.handleMonthChanged(monthIndex)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCalendarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Tells the pager that every page changed each time the fragment resumes, for example
        // after the event editor opened by addEventButton closes.
        calendarPagerAdapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Re-created (process restore; MainActivity handles rotation itself): the pager's saved page
        // is a position in the months it had.
        savedInstanceState?.getLongArray("months")?.let { calendarPagerAdapter.monthIndices.apply { clear(); addAll(it.toList()) } }
        // Null or empty lists are ignored. Non-empty ones reach showAd, which stops once a native
        // ad is held.
        val adsObserver: Observer<List<AdModel>> = Observer { adList ->
            if (adList.isNullOrEmpty()) return@Observer
            showAd()

        }
        // If getInstance returns null, no observer is registered and no ad is shown. Observing
        // with viewLifecycleOwner ends the observation when the view is destroyed.
        AllEmailAccessApplication.getInstance()?.withAdManager { manager ->
            manager.getAdList().observe(viewLifecycleOwner, adsObserver)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same key that onViewCreated reads back.
        outState.putLongArray("months", calendarPagerAdapter.monthIndices.toLongArray())
    }

    private fun initView() {
        calendarPagerAdapter = CalendarPagerAdapter(childFragmentManager, lifecycle)
        binding.monthPager.adapter = calendarPagerAdapter

        binding.monthPager.registerOnPageChangeCallback(pageChangeCallback)
        binding.modeButton.setOnClickListener {
            // Today's date in the device's default time zone with setMidnight applied, passed to
            // the day events screen.
            val timeInMillis = Calendar.getInstance()
                .apply { setMidnight() }
                .timeInMillis

            (activity as? IFragmentNavigator)?.navigateToFragment(CalendarDayEventsFragment(timeInMillis))

            // Position 0 is the first entry of monthIndices, which is not necessarily the current
            // month.
            binding.monthPager.setCurrentItem(0)
        }
        binding.addEventButton.setOnClickListener {
            startActivity(Intent(requireActivity(), CalendarEventDetailsActivity::class.java))
        }
        // Collected in the view's lifecycle scope, so updates stop when the view is destroyed.
        calendarViewModel.month.onEach {
            binding.monthTitle.text = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showAd() {
        // Goes on when no ad is held yet or the held one is NoAdAvailable; a real native ad
        // already bound ends here.
        if (adModel != null && adModel !is NoAdAvailable) return

        AllEmailAccessApplication.getInstance()?.withAdManager { manager ->
            bindAdViews(manager)
        }

    }

    private fun bindAdViews(manager: AdManager) {
        val nativeAd = manager.getNativeAd()

        // Anything other than a NativeAdModel leaves adModel as it was, so the next ad list
        // emission tries again.
        if (nativeAd !is NativeAdModel)
            return

        // Recorded before rendering, so later showAd calls return even if renderAd gives null.
        adModel = nativeAd

        val banner = manager.renderAd(nativeAd, Banner)
        binding.adView.adPlaceholder.visibility = View.GONE
        banner?.let {
            // An Android view can have only one parent, and addView throws when the child is still
            // attached elsewhere. The banner is detached from any earlier container first.
            if (it.parent != null) {
                (it.parent as? ViewGroup)?.removeView(banner)
            }
        }
        binding.adView.adContainer.removeAllViews()
        // renderAd gives null for an ad it can't draw; the slot then stays empty.
        if (banner != null) binding.adView.adContainer.addView(banner)
    }

    /**
     * Returning true marks the back press as handled after popping this fragment and navigating to
     * HomeFragment.
     */
    override fun handleOnBackPressed(): Boolean {
        parentFragmentManager.popBackStack()
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
        return true
    }
}
