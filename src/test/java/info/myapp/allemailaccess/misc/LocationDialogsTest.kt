/*
 * Shows the two location-permission dialogs on a plain FragmentActivity and checks their texts,
 * callbacks and layout, and which parts of the background dialog's view appear at each SDK level.
 * The DialogFragment extensions wrap show, click, cancel and recreate, and each one idles the main
 * looper so fragment transactions and click handlers have run before anything is asserted. calls
 * is shared by all the dialogs within a test, so its order records which callback each action
 * fired.
 */
package info.myapp.allemailaccess.misc

import android.os.Looper
import android.view.*
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.*
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.location_permission.BackgroundLocationDialog
import info.myapp.allemailaccess.location_permission.BackgroundLocationDialogView
import info.myapp.allemailaccess.location_permission.LocationDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationDialogsTest {
    /**
     * The controller is created once per test instance; screen is a getter so that it returns the
     * new activity after recreate replaces it.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val screen: FragmentActivity get() = controller.get()
    private val calls = mutableListOf<String>()
    /**
     * The four views read by the text assertions, in order: title, description, negative button,
     * positive button.
     */
    private val texts = listOf(R.id.title, R.id.description, R.id.btnNegative, R.id.btnPositive)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns the dialog itself, so a show can be chained with a click or a read.
     */
    private fun <D : DialogFragment> D.shown() = also { show(screen.supportFragmentManager, null); idle() }
    private fun DialogFragment.view(id: Int) = requireView().findViewById<TextView>(id)
    private fun DialogFragment.choose(id: Int) = view(id).performClick().also { idle() }
    private fun DialogFragment.cancel() = dialog!!.cancel().also { idle() }
    /** Rotation recreates the screen: the dialog, whose texts and callbacks are gone, closes. */
    private fun DialogFragment.afterRotation() = controller.recreate().also { idle() }.get().supportFragmentManager.fragments

    /**
     * Formats the string resource with the app name as its argument and drops the markup, giving
     * the plain text to compare with what the dialog view displays.
     */
    private fun html(id: Int) = HtmlCompat.fromHtml(screen.getString(id, "All Email Access"), 0).toString()

    @Test
    fun locationDialogShowsItsTextsAndEachChoiceRunsItsCallbackOnce() {
        // Each call shows a new dialog; the ones shown earlier have already closed through choose
        // or cancel.
        fun dialog(no: String?, yes: String?) = LocationDialog("Title", "Text", no, yes, { calls += "no" }, { calls += "yes" }).shown()
        val shown = dialog("Not now", "Go to settings")
        assertEquals(listOf("Title", "Text", "Not now", "Go to settings"), texts.map { shown.view(it).text.toString() })
        shown.choose(R.id.btnPositive)
        // Choosing a button also dismisses the dialog, so it is no longer added to the fragment
        // manager.
        assertFalse(shown.isAdded)
        dialog("Not now", "Go").choose(R.id.btnNegative)
        dialog("Not now", "Go").cancel()
        // Cancelling runs the negative callback, so two "no" entries follow the single "yes", each
        // fired once.
        assertEquals(listOf("yes", "no", "no"), calls)
        assertEquals(emptyList<Any>(), dialog("Not now", "Go").afterRotation())
        // A null positive text hides that button instead of showing it empty.
        assertEquals(View.GONE, dialog("Not now", null).view(R.id.btnPositive).visibility)
        val layouts = listOf("Open settings!!!", "Open app settings").map { yes -> // 8 + 16 and 8 + 17 characters
            val buttons = dialog("Continue", yes).requireView().findViewById<LinearLayout>(R.id.buttons)
            listOf(buttons, buttons.getChildAt(0), buttons.getChildAt(1)).map { it.layoutParams.width } + buttons.orientation
        }
        // At 24 combined characters the buttons sit side by side with wrapped widths; at 25 they
        // stack vertically and fill the width, so the switch lies between those two totals.
        assertEquals(listOf(listOf(WRAP_CONTENT, WRAP_CONTENT, WRAP_CONTENT, LinearLayout.HORIZONTAL),
            listOf(MATCH_PARENT, MATCH_PARENT, MATCH_PARENT, LinearLayout.VERTICAL)), layouts)
    }

    @Test
    fun backgroundLocationDialogShowsItsTextsAndEachChoiceRunsItsCallbackOnce() {
        fun dialog() = BackgroundLocationDialog({ calls += "cancel" }, { calls += "settings" }).shown()
        val shown = dialog()
        // The background dialog takes no texts: its title and body come from resources, the body
        // formatted with the app name, and its button labels are fixed.
        assertEquals(listOf(screen.getString(R.string.location_background_title), html(R.string.always_on), "Not now", "Open settings"),
            texts.map { shown.view(it).text.toString() })
        shown.choose(R.id.btnPositive)
        assertFalse(shown.isAdded)
        dialog().choose(R.id.btnNegative)
        dialog().cancel()
        assertEquals(listOf("settings", "cancel", "cancel"), calls)
        assertEquals(emptyList<Any>(), dialog().afterRotation())
    }

    @Test
    fun backgroundLocationMessageAndBoxFollowTheSdk() {
        val (on, off) = View.VISIBLE to View.GONE
        // For each SDK level this lists the expected description and the visibility of hub icon,
        // device content, the two step texts and the box, in that order: 35 shows all five with
        // the always-on text, 30 shows only the box, 29 hides all five with the same text as 30,
        // and 28 uses another description with all five shown.
        mapOf(35 to (html(R.string.always_on) to listOf(on, on, on, on, on)),
            30 to (html(R.string.always_on_box) to listOf(off, off, off, off, on)),
            29 to (html(R.string.always_on_box) to listOf(off, off, off, off, off)),
            28 to (screen.getString(R.string.location_background_description) to listOf(on, on, on, on, on))
        ).forEach { (sdk, expected) ->
            val view = onSdk(sdk) { BackgroundLocationDialogView(screen) }
            val shown = listOf(R.id.hub_icon, R.id.device_content, R.id.txtAlways, R.id.txtSettings, R.id.boxAll).map { view.findViewById<View>(it).visibility }
            assertEquals("sdk $sdk", expected, view.findViewById<TextView>(R.id.description).text.toString() to shown)
        }
    }
}
