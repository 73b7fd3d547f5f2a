/*
 * Shows a form for creating or editing one calendar event, with a title, a note, a date and a
 * start-to-end time range, and leaves state and saving to EditCalendarViewModel. onResume reads
 * the event from the "event" argument and seeds the view model's date and times once.
 * onViewCreated wires the pickers and buttons and observes the view model's command stream, which
 * writes the formatted date and time range back into the views and reacts to save, delete and
 * validation results. The title and note watchers report edits to the view model, whose
 * EditEventFromNotification command switches between the Save button and a close-without-change
 * button. A native ad is rendered into the banner slot once the ad manager's list is non-empty.
 */
package info.myapp.allemailaccess.calendar.ui

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.Banner
import com.appvestor.adssdk.ads.model.ads.NativeAdModel
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable
import com.calldorado.Calldorado
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.alarmManager.CalendarEventsAlarmHelper
import info.myapp.allemailaccess.calendar.command.CalendarEventDetailsCommand
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.viewModel.EditCalendarViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarEventDetailsBinding
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.utilities.Util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.koin.android.ext.android.inject

/**
 * Implements TextWatcher itself, so one listener registered on both the title and the note field
 * serves both.
 */
class CalendarEventDetailsFragment : Fragment(), TextWatcher {

    val TAG = CalendarEventDetailsFragment::class.java.simpleName
    /**
     * Set in onCreateView; any access before that throws because the property is lateinit.
     */
    lateinit var binding: FragmentCalendarEventDetailsBinding
    lateinit var adContainer: LinearLayout
    /**
     * Resolved from Koin on first access, not when the fragment is constructed.
     */
    val mViewModel: EditCalendarViewModel by inject()
    /**
     * Kept so that the dialog's own negative callback and onStop can dismiss it; reassigned on
     * each Cancel/Delete tap.
     */
    private var mEventDeletionDialog: CalendarConfirmationDialog? = null
    /**
     * Read again from the "event" argument on every onResume; null means a new event with no
     * preset date.
     */
    private var mEventDetails: CalendarEvents? = null
    /**
     * Set to true once the loaded event's id is not -1 and never set back; it picks the Delete
     * label and the delete dialog.
     */
    private var editMode = false
    /**
     * Set on the first onResume, so later resumes leave the form fields and the view model's date
     * and times as they are.
     */
    private var isFieldsLoaded = false
    /**
     * The ad now shown; null or NoAdAvailable lets showAd render one, and any other value makes
     * later calls do nothing.
     */
    private var adModel: AdModel? = null

    private fun getPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCalendarEventDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onResume() {
        super.onResume()
            // getParcelable with a class argument exists from API 33 (TIRAMISU); older releases
            // need the untyped overload.
            mEventDetails = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable("event",CalendarEvents::class.java)
            } else {
                arguments?.getParcelable<CalendarEvents?>("event")
            }

        // Only an event whose id is not -1 is edited; an event with id -1 only supplies a preset
        // date, as in the next branch.
        if (mEventDetails != null && mEventDetails!!.eventId != -1) {
                editMode = true
                if (!isFieldsLoaded) {
                    isFieldsLoaded = true
                    binding.eventTileTv.setText(mEventDetails!!.title)
                    binding.calendarDescriptionEt.setText(mEventDetails!!.note)
                    mViewModel.setEventDate(mEventDetails!!.dateTimeInMillis)
                    val startingMilli = mEventDetails!!.dateTimeInMillis
                    // The end is start plus duration, e.g. a 09:30 start with a 5_400_000 ms
                    // duration ends at 11:00. Only hour and minute are passed on; the day comes
                    // from dateTimeInMillis.
                    val endingMilli = startingMilli + mEventDetails!!.durationInMillis
                    val startCalendar = Calendar.getInstance()
                    startCalendar.timeInMillis = startingMilli
                    val endCalendar = Calendar.getInstance()
                    endCalendar.timeInMillis = endingMilli
                    mViewModel.setEventStartTime(
                        startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE)
                    )
                    mViewModel.setEventEndTime(
                        endCalendar.get(Calendar.HOUR_OF_DAY),
                        endCalendar.get(Calendar.MINUTE)
                    )
                }
            } else if (mEventDetails != null && !isFieldsLoaded) {
                // The defaults, too, are set once, so a return keeps the date and time picked.
                isFieldsLoaded = true
                val calendar = Calendar.getInstance()
                mViewModel.setEventDate(mEventDetails!!.dateTimeInMillis)
                // A preset date without an id gets a one-hour slot from the next full hour, e.g.
                // 14:20 now gives 15:00 to 16:00, and 23:20 gives 00:00 to 01:00 on that date.
                mViewModel.setEventStartTime((calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24, 0)
                mViewModel.setEventEndTime((calendar.get(Calendar.HOUR_OF_DAY) + 2) % 24, 0)
            } else if (!isFieldsLoaded) {
                isFieldsLoaded = true
                val calendar = Calendar.getInstance()
                mViewModel.setEventDate(calendar.timeInMillis)
                mViewModel.setEventStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
                mViewModel.setEventEndTime(calendar.get(Calendar.HOUR_OF_DAY) + 1, calendar.get(Calendar.MINUTE))
            }

            // Delete for a stored event, Cancel otherwise; the click handler for this button
            // branches on the same flag.
            if (editMode) {
                binding.calendarBtnCancel.text = getString(R.string.delete)
            } else {
                binding.calendarBtnCancel.text = getString(R.string.cancel)

            }

        // With the "notification" flag set, the event is handed to getEventFromNotification, whose
        // no-argument form is later read by onTextChanged and navigateToMainScreen. This runs on
        // every resume, not only the first.
        arguments?.let { bundle ->
            if (bundle.getBoolean("notification")) {
                this.mEventDetails?.let {
                    mViewModel.getEventFromNotification(it)
                }
            }
        }



    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs before onResume, so this observer is in place before the view model
        // is seeded; tying it to viewLifecycleOwner drops it when the view is destroyed.
        mViewModel.mCalendarCommand.observe(viewLifecycleOwner)
        {
            val command = it.contentIfNotHandled ?: return@observe
            when (command) {
                is CalendarEventDetailsCommand.AssignEventDate -> {
                    binding.eventDateTimeTv.text = command.date
                    val calendar = Calendar.getInstance()
                    val hour = calendar.get(Calendar.HOUR_OF_DAY)
                    // A date command also resets the range to the next full hour, e.g. 14:20 gives
                    // 15:00 to 16:00 and 23:20 gives 00:00 to 01:00, replacing any times picked
                    // before.
                    mViewModel.setEventStartTime((hour + 1) % 24, 0)
                    mViewModel.setEventEndTime((hour + 2) % 24, 0)
                }
                is CalendarEventDetailsCommand.ShowSuccessfulDeletion -> {
                    Toast.makeText(requireContext(), getString(R.string.deleted_successfully), Toast.LENGTH_LONG)
                        .show()
                    // The toast stays visible after the activity closes.
                    requireActivity().finish()
                }
                is CalendarEventDetailsCommand.AssignEventTimeRange -> {
                    binding.calendarEventTimeTv.text = command.timeRange
                }
                is CalendarEventDetailsCommand.ShowErrorTimePicker -> {
                    val text = getString(R.string.error_invalid_time_range)
                    Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

                }
                is CalendarEventDetailsCommand.ShowErrorTimeMissing -> {
                    val text = getString(R.string.error_missing_time_range)
                    Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
                }

                is CalendarEventDetailsCommand.ShowErrorDateMissing -> {
                    val text = getString(R.string.error_missing_date)
                    Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
                }
                is CalendarEventDetailsCommand.ShowSuccessfulInsertion -> {
                    val text = getString(R.string.successful_insertion)
                    Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
                    // The alarm is scheduled from the event the command carries, before the
                    // activity is finished.
                    CalendarEventsAlarmHelper.setAlarm(requireContext(),command.event)
                    requireActivity().finish()
                }
                is CalendarEventDetailsCommand.EditEventFromNotification -> {

                    // isChanged picks which of the two bottom buttons is visible: Save when the
                    // edit differs, the close-without-change button when it does not.
                    if (command.isChanged)
                    {
                        binding.calendarBtnSave.visibility = View.VISIBLE
                        binding.calendarBtnCancelWithoutChange.visibility = View.GONE
                    }
                    else{
                        binding.calendarBtnSave.visibility = View.GONE
                        binding.calendarBtnCancelWithoutChange.visibility = View.VISIBLE
                    }

                }
            }
        }

        // Both pickers are built once here and reused on every tap.
        setUpDatePicker()
        setUpTimePicker()

        binding.calendarBtnSave.setOnClickListener {
            // A blank title stops the save before any view-model call.
            if (binding.eventTileTv.text.toString().isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.error_missing_title), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // Without an event, the view model gets no id; with one, its id is passed on, which is
            // -1 for a preset-date event.
            if (mEventDetails == null) {
                val title = binding.eventTileTv.text.toString()
                // A null or zero-length note is sent as an empty string.
                mViewModel.saveEvent(title = title, description = if(binding.calendarDescriptionEt.text!=null && binding.calendarDescriptionEt.text?.length != 0){
                    binding.calendarDescriptionEt.text.toString()
                } else{
                    ""
                } )
            } else {
                val id = mEventDetails?.eventId
                val title = binding.eventTileTv.text.toString()
                mViewModel.saveEvent(
                    id = id!!,
                    title = title,
                    if(binding.calendarDescriptionEt.text!=null && binding.calendarDescriptionEt.text?.length != 0){
                        binding.calendarDescriptionEt.text.toString()
                    } else{
                        ""
                    } )
            }

            Calldorado.l(requireContext(), Util.CALENDAR_EVENT_SAVED)
            navigateToMainScreen()
        }
        binding.calendarBtnCancel.setOnClickListener {
            if (editMode) {
                // In edit mode the dialog asks to delete; its positive action deletes through the
                // view model, and the ShowSuccessfulDeletion command then closes the screen.
                mEventDeletionDialog =
                    CalendarConfirmationDialog.CalendarBuilder().setTitleText(getString(R.string.delete_event))
                        .setMessageText(getString(R.string.delete_event_message))
                        .setNegativeText(getString(R.string.no)).setPositiveText(getString(R.string.delete))
                        .setActionCallback(object : CalendarConfirmationDialog.ActionCallback {
                            override fun onPositiveAction() {
                                mEventDetails?.let { mViewModel.deleteEvent(it) }
                            }

                            override fun onNegativeAction() {
                                mEventDeletionDialog?.dismiss()
                            }
                        })
                        .build(requireContext())?.also {
                            it.show()
                        }
            } else {
                // Here the positive button is "keep" and only dismisses, while the negative button
                // discards the form through navigateToMainScreen.
                mEventDeletionDialog =
                    CalendarConfirmationDialog.CalendarBuilder().setTitleText(getString(R.string.cancel_event))
                        .setMessageText(getString(R.string.cancel_event_message))
                        .setNegativeText(getString(R.string.cancel_event_button))
                        .setPositiveText(getString(R.string.keep_event_button))
                        .setActionCallback(object : CalendarConfirmationDialog.ActionCallback {
                            override fun onPositiveAction() {
                                mEventDeletionDialog?.dismiss()
                            }

                            override fun onNegativeAction() {
                                navigateToMainScreen()
                            }
                        })
                        .build(requireContext())?.also {
                            it.show()
                        }
            }
        }

        binding.calendarBtnCancelWithoutChange.setOnClickListener {
            navigateToMainScreen()
        }

        // These watchers are added before onResume's first setText calls, so loading a stored
        // event's title and note also goes through onTextChanged.
        binding.calendarDescriptionEt.addTextChangedListener(this)
        binding.eventTileTv.addTextChangedListener(this)

        //Banner ad
        val observer = Observer<List<AdModel>> { ads ->
            if (!ads.isNullOrEmpty()) {
                showAd()
            }
        }

        // When getInstance returns null, no ad observer is set up. Any non-empty list triggers
        // showAd, which renders only once.
        AllEmailAccessApplication.getInstance()?.withAdManager { adManager ->
            adManager.adList.observe(viewLifecycleOwner, observer)
        }


    }

    private fun setUpDatePicker() {
        // Set Date Range
        val today = MaterialDatePicker.todayInUtcMilliseconds()
        // UTC matches the midnight-UTC millis that MaterialDatePicker uses, so changing the month
        // keeps the same day at midnight.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault())
        calendar.timeInMillis = today
        calendar[Calendar.MONTH] = Calendar.JANUARY
        // The same day of the month in January of the current year; it becomes the first month the
        // picker can scroll to.
        val januaryMillis = calendar.timeInMillis
        calendar.timeInMillis = today
        calendar[Calendar.MONTH] = Calendar.DECEMBER

        // The range opens at January of this year, while the validator greys out every day before
        // today, so only today and later can be picked.
        val datePickerConstraints =
            CalendarConstraints.Builder().setStart(januaryMillis).setValidator(DateValidatorPointForward.now()).build()

        // Date Picker
        val datePicker = MaterialDatePicker.Builder.datePicker().setTitleText(getString(R.string.event_date))
            .setCalendarConstraints(datePickerConstraints).setTheme(R.style.ThemeOverlay_App_MaterialCalendar)
            .setSelection(MaterialDatePicker.todayInUtcMilliseconds()).build()
        // The picked day arrives as midnight-UTC millis and is passed unchanged to the view model.
        datePicker.addOnPositiveButtonClickListener {
            mViewModel.setPickedDate(it)
        }

        binding.eventDateTimeTv.setOnClickListener {

            datePicker.show(parentFragmentManager, "date_dialog")

        }


    }

    private fun setUpTimePicker() {

        // Read once at setup, so the pickers open at the hour and minute when the screen was
        // opened, not at the moment of the tap.
        val calendar = Calendar.getInstance()

        // The clock style follows the device's 24-hour setting.
        val startTimePicker =
            MaterialTimePicker.Builder().setTimeFormat(if (DateFormat.is24HourFormat(requireContext())) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
                .setTheme(R.style.ThemeOverlay_App_MaterialTimePicker)
                .setHour(calendar[Calendar.HOUR_OF_DAY]).setMinute(calendar[Calendar.MINUTE])
                .setTitleText(getString(R.string.event_starttime)).build()

        val endTimePicker =
            MaterialTimePicker.Builder().setTimeFormat(if (DateFormat.is24HourFormat(requireContext())) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
                .setTheme(R.style.ThemeOverlay_App_MaterialTimePicker)
                .setHour(calendar[Calendar.HOUR_OF_DAY] + 1).setMinute(calendar[Calendar.MINUTE])
                .setTitleText(getString(R.string.event_endtime)).build()

        // Confirming a start time stores it and opens the end picker straight away; the end picker
        // is shown only from here, so a range is picked start first.
        startTimePicker.addOnPositiveButtonClickListener {
            mViewModel.setEventStartTime(startTimePicker.hour, startTimePicker.minute)
            endTimePicker.show(parentFragmentManager, "time_dialog")
        }
        endTimePicker.addOnPositiveButtonClickListener {
            mViewModel.setEventEndTime(endTimePicker.hour, endTimePicker.minute)
        }

        binding.calendarEventTimeTv.setOnClickListener {
            startTimePicker.show(parentFragmentManager, "time_dialog")
        }
    }


    private fun showAd() {
        // Renders only while no real ad is held, so repeated ad-list updates do not replace a
        // displayed ad.
        if (adModel is NoAdAvailable || adModel == null) {
            AllEmailAccessApplication.getInstance()?.withAdManager { adManager ->
                val newModel = adManager.nativeAd
                // A nativeAd that is not a NativeAdModel leaves adModel unchanged, so a later list
                // update tries again.
                if (newModel is NativeAdModel) {
                    adModel = newModel
                    val ad = adManager.renderAd(newModel, Banner)
                    //Hide the placeholder view
                    binding.adAdView.adPlaceholder.visibility = View.GONE
                    ad?.let { newAd ->
                        val parent = newAd.parent
                        if(parent is ViewGroup) {
                            parent.removeView(newAd)
                        }
                    }
                    // The frame is cleared so that it holds at most the one ad view.
                    binding.adAdView.adFrame.removeAllViews()
                    if (ad != null) binding.adAdView.adFrame.addView(ad)
                }
            }
        }
    }
    override fun onStop() {
        super.onStop()
        // Dismissed here so that the dialog does not stay open once the screen is no longer
        // visible.
        mEventDeletionDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing.
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // For an event opened from a notification, each change rebuilds editedEvent with the new
        // title or note and has the view model compare it with the loaded event.
        if (mViewModel.getEventFromNotification()) {
            // The changed field is the one whose text is s itself; when neither is, nothing is
            // compared.
            when {
                s === binding.eventTileTv.text -> {
                    mViewModel.compareTwoEvents(mEventDetails,mViewModel.editedEvent.copy(title = s.toString()))
                }

                s === binding.calendarDescriptionEt.text -> {
                    mViewModel.compareTwoEvents(mEventDetails,mViewModel.editedEvent.copy(note = s.toString()))
                }
            }
        } else {

            // Otherwise only the changed field's emptiness is reported, e.g. clearing the note
            // sends false even when the title still has text.
            if (s == null || s.isEmpty()) {
                mViewModel.eventEdited(false)
            } else {
                mViewModel.eventEdited(true)
            }
        }
    }

    /**
     * Finishes the activity and, when the event was opened from a notification,
     * starts [MainActivity].
     */
    internal fun navigateToMainScreen() {
        // finish() only schedules the close, so requireContext() below still returns the host's
        // context.
        requireActivity().finish()
        if (mViewModel.getEventFromNotification()) {
            requireContext().startActivity(Intent(requireContext(), MainActivity::class.java).putExtra("from_calender",true))
        }

    }

    override fun afterTextChanged(s: Editable?) {
      // Do nothing
    }

}
