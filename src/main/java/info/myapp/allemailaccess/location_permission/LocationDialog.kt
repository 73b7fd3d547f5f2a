/*
 * Hosts a LocationDialogView in an untitled dialog, copying the constructor's texts and callbacks
 * into it when the view is created. Both buttons dismiss first and then run their callback, and a
 * cancel by back press or outside touch counts as the negative choice.
 */
package info.myapp.allemailaccess.location_permission

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import info.myapp.allemailaccess.R

class LocationDialog(
    private val title: CharSequence = "",
    private val description: CharSequence = "",
    private val negativeButtonText: CharSequence? = null,
    private val positiveButtonText: CharSequence? = null,
    private val onNegativeButtonClicked: (() -> Unit)? = null,
    private val onPositiveButtonClicked: (() -> Unit)? = null,
) : DialogFragment() {

    /**
     * Calls the negative callback so closing without a button is treated like pressing the
     * negative one; button-driven dismiss() does not come through here, so it is not reported
     * twice.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        onNegativeButtonClicked?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_MaterialComponents_Dialog)
        // Recreated by the system (rotation, restore), it has lost its texts and callbacks: it
        // closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.location_dialog, container, false)

        root.findViewById<LocationDialogView>(R.id.locationDialogView).apply {
            title = this@LocationDialog.title
            description = this@LocationDialog.description
            // Setting each text runs the view's length check; the positive text is set last, so
            // the final check sees both lengths.
            negativeButtonText = this@LocationDialog.negativeButtonText
            onNegativeButtonClicked = {
                dismiss()
                this@LocationDialog.onNegativeButtonClicked?.invoke()
            }
            positiveButtonText = this@LocationDialog.positiveButtonText
            onPositiveButtonClicked = {
                dismiss()
                this@LocationDialog.onPositiveButtonClicked?.invoke()
            }
        }

        return root
    }
}
