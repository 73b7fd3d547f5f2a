/*
 * Shows BackgroundLocationDialogView in an untitled dialog and passes its button presses to
 * callbacks supplied through the constructor, closing the dialog after each press.
 */
package info.myapp.allemailaccess.location_permission

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import info.myapp.allemailaccess.R

class BackgroundLocationDialog(
    private val onCancelClicked: (() -> Unit)? = null,
    private val onSettingsClicked: (() -> Unit) = {},
) : DialogFragment() {

    // Back press or a touch outside reaches here rather than the cancel button, so it reports a
    // cancel too; dismiss() from the buttons does not trigger onCancel, so each path fires the
    // callback once.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelClicked?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_MaterialComponents_Dialog)
        // Recreated by the system (rotation, restore), it has lost its callbacks: it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.background_location_dialog, container, false)
        val content = root.findViewById<BackgroundLocationDialogView>(R.id.backgroundLocationDialogView)
        content.onCancelClicked = {
            onCancelClicked?.invoke()
            dismiss()
        }
        // The settings callback defaults to a no-op, so omitting it makes this button only close
        // the dialog.
        content.onSettingsClicked = {
            onSettingsClicked.invoke()
            dismiss()
        }
        return root
    }
}
