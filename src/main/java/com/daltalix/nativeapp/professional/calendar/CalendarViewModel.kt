/*
 * Keeps the state of a one-day appointment calendar for one business and reloads it when the
 * selected date moves or an appointment changes. Each navigation call, and each write that
 * succeeds, ends in loadDay. loadDay sets the date, switches the UI state to Loading and starts
 * one cancellable repository fetch that ends in Empty, Success or Error. Orders given through
 * setLocalSources are passed to every fetch.
 */
package com.daltalix.nativeapp.professional.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.model.Order
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CalendarViewModel(
    private val businessId: String,
    private val repository: CalendarRepository = CalendarRepository()
) : ViewModel() {

    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate.asStateFlow()

    private val _uiState = MutableStateFlow<CalendarUiState>(CalendarUiState.Loading)
    val uiState: StateFlow<CalendarUiState> = _uiState.asStateFlow()

    /**
     * New orders are not fetched at once. They are used by the next loadDay, or right away if the
     * state is still Loading. Loading also covers a fetch that is in flight, so that fetch
     * restarts with the new orders.
     */
    private var localOrders: List<Order> = emptyList()
    private var loadJob: Job? = null

    fun setLocalSources(orders: List<Order>) {
        localOrders = orders
        if (_uiState.value is CalendarUiState.Loading) loadDay(_selectedDate.value)
    }

    fun loadDay(date: LocalDate) {
        _selectedDate.value = date
        _uiState.value = CalendarUiState.Loading
        // The load for the previously selected day is cancelled, so its answer cannot show here.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.getDay(businessId, date, localOrders)
                .onSuccess { appointments ->
                    // Appointments that are not yet finished, cancelled or missed
                    val openCount = appointments.count { it.status !in setOf(AppointmentStatus.COMPLETED, AppointmentStatus.CANCELLED, AppointmentStatus.NO_SHOW) }
                    // An empty day becomes Empty, and the open count is dropped. For three
                    // appointments where one is COMPLETED and one is NO_SHOW, openActionsCount is
                    // 1.
                    _uiState.value = if (appointments.isEmpty()) {
                        CalendarUiState.Empty
                    } else {
                        CalendarUiState.Success(
                            selectedDateLabel = date.dayLabel(),
                            appointments = appointments.map { it.toUiModel() },
                            openActionsCount = openCount
                        )
                    }
                }
                .onFailure {
                    // A failure with no message falls back to a fixed Dutch text.
                    _uiState.value = CalendarUiState.Error(it.message ?: "Kalender kon niet worden geladen.")
                }
        }
    }

    fun goToToday() = loadDay(LocalDate.now())
    /**
     * LocalDate arithmetic crosses the ends of months and years, so paging past a month end lands
     * on the next month's first day.
     */
    fun nextDay() = loadDay(_selectedDate.value.plusDays(1))
    fun previousDay() = loadDay(_selectedDate.value.minusDays(1))
    fun nextWeek() = loadDay(_selectedDate.value.plusWeeks(1))
    fun previousWeek() = loadDay(_selectedDate.value.minusWeeks(1))
    fun refresh() = loadDay(_selectedDate.value)
    fun selectDate(date: LocalDate) = loadDay(date)

    fun changeStatus(appointmentId: String, status: AppointmentStatus) {
        viewModelScope.launch {
            // Only a success reloads the day. A failed status change leaves the current state as
            // it was.
            repository.changeStatus(businessId, appointmentId, status)
                .onSuccess { refresh() }
        }
    }

    fun createAppointment(draft: AppointmentDraft, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            repository.createAppointment(businessId, draft)
                .onSuccess {
                    // onDone runs before refresh, while the old day is still shown. refresh then
                    // sets Loading and fetches again.
                    onDone()
                    refresh()
                }
                .onFailure {
                    // A failed save replaces the whole calendar state with Error and starts no
                    // reload.
                    _uiState.value = CalendarUiState.Error(it.message ?: "Kon afspraak niet opslaan")
                }
        }
    }

    fun cancelAppointment(appointmentId: String) {
        viewModelScope.launch {
            repository.cancelAppointment(businessId, appointmentId).onSuccess { refresh() }
        }
    }

    fun callCustomer() = Unit
    fun openCustomer() = Unit
    fun openMessages() = Unit
}
