/*
 * Hosts the event details fragment, passing it the launching intent's extras unchanged, and guards
 * leaving the screen with a discard confirmation. On creation it reads the parcelable "event"
 * extra and turns on edit mode when that event's eventId is not -1. The toolbar back image and the
 * system back dispatcher both go through the same callback. That callback shows the discard dialog
 * in edit mode or when the shared mPerformBack flag is set, and otherwise finishes. Any showing
 * dialog is dismissed when the activity stops.
 */
package info.myapp.allemailaccess.calendar.ui

import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.viewModel.EditCalendarViewModel
import info.myapp.allemailaccess.databinding.ActivityEventDetailsBinding
import org.koin.android.ext.android.inject

class CalendarEventDetailsActivity : AppCompatActivity() {
    lateinit var mViewBinding: ActivityEventDetailsBinding
    val mViewModel by inject<EditCalendarViewModel>()

    var editMode: Boolean = false

    private var mEventDeletionDialog: CalendarConfirmationDialog? = null

    companion object {
        /**
         * This flag lives in the companion object, so a value set through one instance stays in
         * effect for later instances until it is reset.
         */
        var mPerformBack: Boolean = false
    }

    /**
     * The callback is enabled from creation, so it intercepts every system back press.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (editMode) {
                    discardEventDialog()
                } else if (mPerformBack) {
                    discardEventDialog()
                } else
                    finish()
            }
        }

    private fun discardEventDialog() {
        // A new dialog is built on each back press. Only the positive action closes the activity;
        // the negative action does nothing.
        mEventDeletionDialog = CalendarConfirmationDialog.CalendarBuilder()
            .setTitleText(getString(R.string.discard_event_title))
            .setMessageText(getString(R.string.discard_event_msg))
            .setNegativeText(getString(R.string.cancel_title))
            .setPositiveText(getString(R.string.discard_title))
            .setActionCallback(object : CalendarConfirmationDialog.ActionCallback {
                override fun onNegativeAction() {
                }

                override fun onPositiveAction() {
                    finish()
                }

            }).build(this)
        mEventDeletionDialog?.show()
    }

    private fun displayFragment(newFragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_host, newFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityEventDetailsBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        val fragment = CalendarEventDetailsFragment()

        if (intent.extras != null && intent.extras?.containsKey("event") == true) {
            var calEvent: CalendarEvents?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                calEvent = intent.extras?.getParcelable<CalendarEvents>(
                    "event",
                    CalendarEvents::class.java
                )
            } else {
                calEvent = intent.extras?.getParcelable<CalendarEvents>("event")
            }

            // A missing or null event, or one with eventId -1 (a new event), leaves editMode
            // false.
            if (calEvent != null && calEvent.eventId != -1) {
                editMode = true
            }
        }

        // The extras may be null, in which case the fragment receives no arguments.
        fragment.arguments = intent.extras
        displayFragment(fragment)
        mViewBinding.eventDetailsImgBack.setOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }

        // The callback is registered with this activity as its lifecycle owner, so it is removed
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

    }


    override fun onStop() {
        super.onStop()
        // Dismissing the dialog here keeps it from staying up after the activity is no longer
        // visible.
        if (mEventDeletionDialog?.isShowing == true) {
            mEventDeletionDialog?.dismiss()
        }
    }
}
