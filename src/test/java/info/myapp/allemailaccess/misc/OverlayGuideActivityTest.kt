/*
 * Launches OverlayGuideActivity for each guide type stored in PreferencesManager and checks how
 * its layout is arranged, what it copies to the clipboard, what it logs and when it finishes.
 * guide writes the type before building the activity, because setup runs onCreate with whatever
 * value is stored at that moment. layout flattens the arrangement into one list, so each type is
 * compared against a single expected row.
 */
package info.myapp.allemailaccess.misc

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Typeface.BOLD
import android.os.Build
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.*
import android.widget.*
import com.calldorado.CalldoradoApplication
import com.calldorado.optin.OverlayGuideActivity
import com.calldorado.optin.PreferencesManager
import com.google.firebase.analytics.FirebaseAnalytics
import info.myapp.allemailaccess.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OverlayGuideActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val name = "All Email Access"

    private fun guide(type: Long): OverlayGuideActivity {
        PreferencesManager.getInstance(app).guideType = type
        return Robolectric.buildActivity(OverlayGuideActivity::class.java, Intent(app, OverlayGuideActivity::class.java)).setup().get()
    }

    /** Visibility of T U R V W, the title's bold part and gravity, the app name shown. */
    private fun OverlayGuideActivity.layout(): List<Any?> {
        // The title is inspected only as Spanned; plain text gives a null title, and so a null
        // bold part.
        val title = findViewById<TextView>(R.id.S).text as? Spanned
        // singleOrNull returns null when there is no bold span or more than one, so a null entry
        // can mean either case.
        val bold = title?.getSpans(0, title.length, StyleSpan::class.java)?.singleOrNull { it.style == BOLD }
        return listOf(R.id.T, R.id.U, R.id.R, R.id.V, R.id.W).map { findViewById<View>(it).visibility == View.VISIBLE } +
            bold?.let { title.substring(title.getSpanStart(it), title.getSpanEnd(it)) } +
            (findViewById<TextView>(R.id.S).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK == Gravity.START) +
            findViewById<TextView>(R.id.V).text.toString()
    }

    @Test
    fun guideTypesArrangeTheAnimatedLayoutAndLogTheOptin() {
        PreferencesManager.getInstance(app).strategy = "s1"
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Types 1 and 2 show opposite sets among T U R V W, and only type 2 aligns the title to
        // start; both bold the app name inside the title.
        assertEquals(listOf(true, false, false, true, true, name, false, name), guide(1).layout())
        assertEquals(listOf(false, true, true, false, false, name, true, name), guide(2).layout())
        // Neither of the first two types touches the clipboard; type 3 is built afterwards and is
        // the one that copies the name.
        assertFalse(clipboard.hasPrimaryClip())
        val three = guide(3)
        // Type 3 keeps type 1's visibilities, but its title has no single bold span and its text
        // is the plain Y string.
        assertEquals(listOf(true, false, false, true, true, null, false, name), three.layout())
        assertEquals(app.getString(R.string.Y), three.findViewById<TextView>(R.id.S).text.toString())
        assertEquals(name, clipboard.primaryClip!!.getItemAt(0).text)
        assertNotNull(onSdk(Build.VERSION_CODES.Q) { guide(1) }.findViewById(R.id.c))

        // Entries are filtered by prefix, and the expected order follows the launch order of types
        // 1, 2 and 3.
        assertEquals((1..3).map { "optin${it}_a11_displayed" }, CalldoradoApplication.J(app).stats.filter { it.startsWith("optin") })
        val events = FirebaseAnalytics.getInstance(app).events.filter { it.name == "optin_a11_displayed" }
        // Each analytics event carries, as a parameter, the strategy set at the start of the test.
        assertEquals(listOf("s1", "s1", "s1"), events.map { it.params!!.getString("strategy") })
    }

    @Test
    fun simpleGuideClosesAfterFourSecondsAndAnyGuideOnATouchOrARootClick() {
        val simple = guide(0)
        // Type 0 has no S view, unlike the animated types.
        assertNull(simple.findViewById(R.id.S))
        assertEquals(name, simple.findViewById<TextView>(R.id.c).text.toString())
        // Advancing 3.9 s and then another 0.2 s places the close between 3.9 and 4.1 s,
        // consistent with a four-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertFalse(simple.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(simple.isFinishing)

        val clicked = guide(2)
        clicked.findViewById<View>(R.id.Y).performClick()
        val touched = guide(1)
        // A single down event at (1, 1) is enough to close type 1; no up event follows.
        touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(listOf(true, true), listOf(clicked.isFinishing, touched.isFinishing))
    }
}
