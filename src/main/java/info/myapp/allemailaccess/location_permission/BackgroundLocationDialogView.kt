/*
 * Inflates the background-location permission content and fits it to the running Android version,
 * exposing two settable callbacks that the dialog wires to its buttons. The views are looked up
 * once in init, so the callback setters, which touch the buttons, work only after construction.
 */
package info.myapp.allemailaccess.location_permission

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.utilities.getFormattedText

/*
Is used for the content of BackgroundLocationDialog
*/
class BackgroundLocationDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var layoutContainer: LinearLayout
    private lateinit var cardView: CardView
    private lateinit var titlePermission: TextView
    private lateinit var message: TextView
    private lateinit var openSettingsButton: TextView
    private lateinit var cancelButton: TextView
    private lateinit var locationLogo: ImageView
    private lateinit var infoAllways: TextView
    private lateinit var infoSettings: TextView

    /**
     * The initial {} is stored straight into the backing field without running the setter, so the
     * button has no click listener until a value is assigned; assigning null installs a listener
     * that does nothing.
     */
    var onSettingsClicked: (() -> Unit)? = {}
        set(value) {
            openSettingsButton.setOnClickListener {
                value?.invoke()
            }
            field = value
        }

    var onCancelClicked: (() -> Unit)? = {}
        set(value) {
            cancelButton.setOnClickListener {
                value?.invoke()
            }
            field = value
        }

    init {
        val root = View.inflate(context, R.layout.location_background_permission_dialog, this)
        layoutContainer = root.findViewById(R.id.boxAll)
        cardView = root.findViewById(R.id.device_content)
        titlePermission = root.findViewById(R.id.title)
        message = root.findViewById(R.id.description)
        openSettingsButton = root.findViewById(R.id.btnPositive)
        cancelButton = root.findViewById(R.id.btnNegative)
        locationLogo = root.findViewById(R.id.hub_icon)
        infoAllways = root.findViewById(R.id.txtAlways)
        infoSettings = root.findViewById(R.id.txtSettings)

        // The app name is passed to getFormattedText as the argument for whichever message string
        // is chosen below.
        val appName = context.getString(R.string.app_name)
        // Android 12 and later keep the full layout with the always_on text; Android 11 hides the
        // card, logo and both info lines and uses always_on_box; Android 10 also hides
        // layoutContainer. Below Android 10 nothing is changed, so the views stay as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            message.text = context.getFormattedText(R.string.always_on, appName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cardView.visibility = View.GONE
            locationLogo.visibility = View.GONE
            infoAllways.visibility = View.GONE
            infoSettings.visibility = View.GONE
            message.text = context.getFormattedText(R.string.always_on_box, appName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cardView.visibility = View.GONE
            layoutContainer.visibility = View.GONE
            locationLogo.visibility = View.GONE
            infoAllways.visibility = View.GONE
            infoSettings.visibility = View.GONE
            message.text = context.getFormattedText(R.string.always_on_box, appName)
        }
    }

}
