package info.myapp.allemailaccess.calendar.ui

import androidx.fragment.app.Fragment

/**
 * Implemented by the activity that hosts the app's screens; shows the given fragment in place of
 * the current one.
 */
interface IFragmentNavigator {
    fun navigateToFragment(fragment: Fragment)
}
