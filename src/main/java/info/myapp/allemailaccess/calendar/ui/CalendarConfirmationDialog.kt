/*
 * Confirmation dialog set up through CalendarBuilder. The builder collects four texts and an
 * optional callback, and build hands the builder itself to the private constructor. onCreate
 * copies the texts into the layout when the dialog is first created. Texts changed on the builder
 * after build but before the first show still appear.
 */
package info.myapp.allemailaccess.calendar.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import info.myapp.allemailaccess.R

/**
 * A title, a message and two buttons. Either button closes the dialog and then calls its action.
 */
class CalendarConfirmationDialog private constructor(
    context: Context,
    private val builder: CalendarBuilder,
) : Dialog(context) {

    /**
     * Without a callback, both buttons only dismiss the dialog.
     */
    interface ActionCallback {
        fun onPositiveAction()
        fun onNegativeAction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_calendar_confirmation)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.calendar_dialog_title).text = builder.titleText
        findViewById<TextView>(R.id.calendar_dialog_message).text = builder.messageText
        findViewById<Button>(R.id.calendar_dialog_negative).apply {
            text = builder.negativeText
            setOnClickListener { dismiss(); builder.actionCallback?.onNegativeAction() }
        }
        findViewById<Button>(R.id.calendar_dialog_positive).apply {
            text = builder.positiveText
            setOnClickListener { dismiss(); builder.actionCallback?.onPositiveAction() }
        }
    }

    class CalendarBuilder {
        /**
         * Texts default to empty, so any text left unset shows blank.
         */
        internal var titleText = ""
        internal var messageText = ""
        internal var negativeText = ""
        internal var positiveText = ""
        internal var actionCallback: ActionCallback? = null

        fun setTitleText(text: String) = apply { titleText = text }
        fun setMessageText(text: String) = apply { messageText = text }
        fun setNegativeText(text: String) = apply { negativeText = text }
        fun setPositiveText(text: String) = apply { positiveText = text }
        fun setActionCallback(callback: ActionCallback) = apply { actionCallback = callback }

        /**
         * The dialog keeps this builder itself, not a copy of it.
         */
        fun build(context: Context) = CalendarConfirmationDialog(context, this)
    }
}
