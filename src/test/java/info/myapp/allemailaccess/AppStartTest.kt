/*
 * Checks a cold start from the launcher under Robolectric. launchApp drives the splash, the opt-in
 * dialog when it shows, and home, and saves a PNG of each screen on the way. The test then asserts
 * which activity and fragment the app ended on and what kinds of items the home list holds.
 */
package info.myapp.allemailaccess

import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start command (scripts/start.sh) runs this: launcher to home, a PNG of each screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun splashLeadsToMainActivityShowingTheHomeList() {
        // Each screen that launchApp reaches is written to a PNG, and its path is printed.
        val activity = launchApp { view, name -> println("Screen $name: ${screenshot(view, name)}") }
        println("Ended on: ${activity.javaClass.simpleName}")

        assertTrue(activity is MainActivity)
        // single() throws unless exactly one fragment is attached, so an extra fragment also fails
        // the test.
        val home = (activity as MainActivity).supportFragmentManager.fragments.single()
        assertTrue(home is HomeFragment)
        // The cast throws, failing the test, if home_list has an adapter that is not a
        // BaseAdAdapter.
        val adapter = activity.findViewById<RecyclerView>(R.id.home_list).adapter as BaseAdAdapter
        // On this start the list must hold at least one call-log item and no email items.
        assertTrue(adapter.items.any { it is CallLogItem })
        assertTrue(adapter.items.none { it is EmailItem })
    }
}
