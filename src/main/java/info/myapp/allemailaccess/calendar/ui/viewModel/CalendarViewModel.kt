package info.myapp.allemailaccess.calendar.ui.viewModel

import androidx.lifecycle.ViewModel
import info.myapp.allemailaccess.calendar.DateHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** Title of the month the pager shows; monthIndex counts months from the current one. */
class CalendarViewModel(private val dateHelper: DateHelper) : ViewModel() {
    private val monthTitle = MutableStateFlow(dateHelper.getMonthTitle(0))
    val month: Flow<String> = monthTitle

    fun handleMonthChanged(monthIndex: Int) {
        monthTitle.value = dateHelper.getMonthTitle(monthIndex)
    }
}
