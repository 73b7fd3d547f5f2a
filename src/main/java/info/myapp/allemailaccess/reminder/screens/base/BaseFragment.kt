package info.myapp.allemailaccess.reminder.screens.base

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * Fragment whose back press goes to [handleOnBackPressed] first. Returning false hands the press on
 * to the activity's default handling.
 */
open class BaseFragment : Fragment() {

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!this@BaseFragment.handleOnBackPressed()) {
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    open fun handleOnBackPressed(): Boolean = false
}
