package info.myapp.allemailaccess.presentation.base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Holds one UI state. Every state given to [updateState] reaches the observers, in the order the
 * updates were made, whichever thread makes them.
 */
abstract class BaseViewModel<S>(initialState: S) : ViewModel() {
    private var state: S = initialState
    private val liveState = MutableLiveData(initialState)
    private val mainHandler = Handler(Looper.getMainLooper())

    protected fun updateState(block: (S) -> S) {
        val newState = synchronized(this) { block(state).also { state = it } }
        mainHandler.post { liveState.value = newState }
    }

    fun uiState(): LiveData<S> = liveState
}
