/*
 * Reusable two-button dialog body whose property setters push values straight into the inflated
 * views. Setting a button text to null hides that button, setting it to text shows it, and each
 * text change re-checks whether the pair is long enough to stack.
 */
package info.myapp.allemailaccess.location_permission

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import info.myapp.allemailaccess.R

class LocationDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val titleTv: TextView
    private val descriptionTv: TextView
    private val poButton: TextView
    private val neButton: TextView
    private val buttons: LinearLayout

    var title: CharSequence = ""
        set(value) {
            titleTv.text = value
            field = value
        }

    var description: CharSequence = ""
        set(value) {
            descriptionTv.text = value
            field = value
        }

    var positiveButtonText: CharSequence? = null
        set(value) {
            if (value != null) {
                poButton.text = value
                poButton.visibility = View.VISIBLE
            } else {
                poButton.visibility = View.GONE
            }
            // The field is stored before stackButtonsIfLong runs, since that method reads the
            // property and would otherwise see the previous text.
            field = value

            stackButtonsIfLong()
        }

    /**
     * The default null leaves the button without a listener until a value is assigned.
     */
    var onPositiveButtonClicked: (() -> Unit)? = null
        set(value) {
            poButton.setOnClickListener {
                value?.invoke()
            }
            field = value
        }

    var negativeButtonText: CharSequence? = null
        set(value) {
            if (value != null) {
                neButton.text = value
                neButton.visibility = View.VISIBLE
            } else {
                neButton.visibility = View.GONE
            }
            field = value

            stackButtonsIfLong()
        }

    var onNegativeButtonClicked: (() -> Unit)? = null
        set(value) {
            neButton.setOnClickListener {
                value?.invoke()
            }
            field = value
        }

    init {
        val root = View.inflate(context, R.layout.location_dialog_view, this)
        titleTv = root.findViewById(R.id.title)
        descriptionTv = root.findViewById(R.id.description)
        poButton = root.findViewById(R.id.btnPositive)
        neButton = root.findViewById(R.id.btnNegative)
        buttons = root.findViewById(R.id.buttons)
    }

    /**
     * Counts a hidden (null) button as zero characters. At 25 or more combined characters the
     * buttons switch to a full-width column: "Continue" (8) plus "Allow location access" (21) is
     * 29 and stacks, while "Cancel" plus "Allow" is 11 and stays in the row. Nothing switches back
     * to horizontal, so a later shorter text leaves the column in place.
     */
    private fun stackButtonsIfLong() {
        val poLength = positiveButtonText?.length ?: 0
        val neLength = negativeButtonText?.length ?: 0

        if (poLength + neLength >= 25) {
            buttons.orientation = LinearLayout.VERTICAL
            buttons.updateLayoutParams { width = ViewGroup.LayoutParams.MATCH_PARENT }
            poButton.updateLayoutParams { width = ViewGroup.LayoutParams.MATCH_PARENT }
            neButton.updateLayoutParams { width = ViewGroup.LayoutParams.MATCH_PARENT }
        }
    }

}
