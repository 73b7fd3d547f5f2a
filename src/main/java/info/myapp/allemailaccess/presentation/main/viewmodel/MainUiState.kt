/*
 * Holds the main screen's State, swapped in whole through withState.
 */
package info.myapp.allemailaccess.presentation.main.viewmodel

data class MainUiState(val state: State = State.Initial) {
    fun withState(state: State) = copy(state = state)
}
