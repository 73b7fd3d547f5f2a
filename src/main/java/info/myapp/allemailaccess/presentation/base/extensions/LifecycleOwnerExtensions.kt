/*
 * Observes LiveData for this owner's lifecycle and passes every value, null included, to action.
 */
package info.myapp.allemailaccess.presentation.base.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LifecycleOwner.observe(liveData: LiveData<T>, action: (T?) -> Unit) {
    liveData.observe(this) { action(it) }
}
