/*
 * Drives a screen for requesting or cancelling the deletion of a business. loadStatus fetches the
 * deletion status from the repository and shows either a Frozen view or an empty ConfirmDelete
 * form. The form's update methods revalidate after every edit to keep canSubmit current, and
 * requestDeletion submits the validated form and switches to Frozen. cancelDeletion works only
 * from Frozen. Screen state lives in uiState, while one-off messages and navigation requests go
 * through events.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BusinessDeleteViewModel(
    private val repository: BusinessDeleteRepository = BusinessDeleteRepository(),
) : ViewModel() {
    /**
     * Set only by loadStatus once the id passes the positive check, so calling retry before any
     * valid load calls loadStatus(0) and ends in Error.
     */
    private var currentBusinessId: Long = 0L
    private var currentBusinessName: String = ""
    private val _uiState = MutableStateFlow<BusinessDeleteUiState>(BusinessDeleteUiState.Loading)
    val uiState: StateFlow<BusinessDeleteUiState> = _uiState.asStateFlow()

    /**
     * No replay and no extra buffer, so emit suspends until current collectors take the event, and
     * events emitted while nothing collects are dropped.
     */
    private val _events = MutableSharedFlow<BusinessDeleteEvent>()
    val events: SharedFlow<BusinessDeleteEvent> = _events.asSharedFlow()

    fun loadStatus(businessId: Long) {
        if (businessId <= 0L) {
            _uiState.value = BusinessDeleteUiState.Error("Kan status niet laden.")
            return
        }
        currentBusinessId = businessId
        _uiState.value = BusinessDeleteUiState.Loading
        viewModelScope.launch {
            repository.getDeletionStatus(businessId).onSuccess { status ->
                currentBusinessName = status.businessName
                // Frozen wins if either flag holds, so a status with isFrozen false but state
                // PENDING_DELETION still shows the Frozen view.
                _uiState.value = if (status.isFrozen || status.state == BusinessDeletionState.PENDING_DELETION) {
                    BusinessDeleteUiState.Frozen(status = status)
                } else {
                    // canSubmit starts false because an empty confirmName never matches the
                    // business name in validate.
                    BusinessDeleteUiState.ConfirmDelete(
                        businessId = status.businessId,
                        businessName = status.businessName,
                        confirmName = "",
                        understandsFreeze = false,
                        reason = "",
                        canSubmit = false,
                    )
                }
            }.onFailure { error ->
                _uiState.value = BusinessDeleteUiState.Error(error.message ?: "Kan status niet laden.")
            }
        }
    }

    fun retry() = loadStatus(currentBusinessId)

    /**
     * Editing clears shown errors, and updateConfirmState then recomputes canSubmit from the
     * edited values.
     */
    fun updateConfirmName(value: String) = updateConfirmState { it.copy(confirmName = value, errors = emptyMap()) }

    fun updateUnderstandsFreeze(value: Boolean) = updateConfirmState { it.copy(understandsFreeze = value, errors = emptyMap()) }

    /**
     * Reason is not validated, so existing errors stay visible while it changes.
     */
    fun updateReason(value: String) = updateConfirmState { it.copy(reason = value) }

    fun requestDeletion() {
        // Does nothing unless the form is showing.
        val state = _uiState.value as? BusinessDeleteUiState.ConfirmDelete ?: return
        val errors = validate(state)
        if (errors.isNotEmpty()) {
            // On failure the errors map is keyed by field name, in the order validate adds them.
            _uiState.value = state.copy(errors = errors, canSubmit = false)
            return
        }
        // The submitting flag is set before the coroutine starts so the screen reflects it
        // immediately.
        _uiState.value = state.copy(isSubmitting = true, errors = emptyMap())
        viewModelScope.launch {
            repository.requestDeletion(
                businessId = state.businessId,
                confirmName = state.confirmName.trim(),
                understandsFreeze = state.understandsFreeze,
                reason = state.reason.trim(),
                businessName = state.businessName,
            ).onSuccess { status ->
                _uiState.value = BusinessDeleteUiState.Frozen(status = status)
                // The message is emitted before the refresh, and each emit waits for collectors.
                _events.emit(BusinessDeleteEvent.ShowMessage("Verwijdering aangevraagd."))
                _events.emit(BusinessDeleteEvent.RefreshDashboardContext)
            }.onFailure { error ->
                _uiState.value = state.copy(isSubmitting = false)
                _events.emit(BusinessDeleteEvent.ShowMessage(error.message ?: "Verwijdering aanvragen is mislukt."))
            }
        }
    }

    fun showCancelDialog() {
        // Uses an atomic update and leaves any non-Frozen state untouched.
        _uiState.update { state ->
            if (state is BusinessDeleteUiState.Frozen) state.copy(showCancelDialog = true) else state
        }
    }

    fun dismissCancelDialog() {
        _uiState.update { state ->
            if (state is BusinessDeleteUiState.Frozen) state.copy(showCancelDialog = false) else state
        }
    }

    fun cancelDeletion() {
        // The captured state is reused on failure to clear isCancelling.
        val state = _uiState.value as? BusinessDeleteUiState.Frozen ?: return
        _uiState.value = state.copy(isCancelling = true, showCancelDialog = false)
        viewModelScope.launch {
            // On success uiState is not reset and keeps isCancelling true; the last event asks the
            // screen to go back to the dashboard.
            repository.cancelDeletion(state.status.businessId).onSuccess {
                _events.emit(BusinessDeleteEvent.ShowMessage("Verwijdering geannuleerd."))
                _events.emit(BusinessDeleteEvent.RefreshDashboardContext)
                _events.emit(BusinessDeleteEvent.NavigateBackToDashboard)
            }.onFailure { error ->
                val code = (error as? BusinessDeleteException)?.errorCode
                _uiState.value = state.copy(isCancelling = false)
                _events.emit(BusinessDeleteEvent.ShowMessage(error.message ?: "Verwijdering annuleren is mislukt."))
                // The upgrade flow is requested only after the error message has been emitted.
                if (code == "active_free_business_exists") {
                    _events.emit(BusinessDeleteEvent.OpenUpgradeFlow)
                }
            }
        }
    }

    fun openBusinessSwitcher() {
        viewModelScope.launch {
            _events.emit(BusinessDeleteEvent.NavigateToBusinessSwitcher)
        }
    }

    fun handleFrozenBusinessResponse(response: BusinessDeletionStatus?) {
        // A null response leaves the current state unchanged.
        response ?: return
        _uiState.value = BusinessDeleteUiState.Frozen(status = response)
    }

    fun hasUnsavedChanges(): Boolean {
        val state = _uiState.value as? BusinessDeleteUiState.ConfirmDelete ?: return false
        // Whitespace-only text does not count as a change, but a ticked freeze checkbox alone
        // does.
        return state.confirmName.isNotBlank() || state.reason.isNotBlank() || state.understandsFreeze
    }

    private fun updateConfirmState(transform: (BusinessDeleteUiState.ConfirmDelete) -> BusinessDeleteUiState.ConfirmDelete) {
        // Edits are ignored outside the ConfirmDelete state.
        val current = _uiState.value as? BusinessDeleteUiState.ConfirmDelete ?: return
        val updated = transform(current)
        _uiState.value = updated.copy(canSubmit = validate(updated).isEmpty())
    }

    private fun validate(state: BusinessDeleteUiState.ConfirmDelete): Map<String, String> {
        // A linked map keeps the confirmName error ahead of the understandsFreeze error.
        val errors = linkedMapOf<String, String>()
        // Both sides are trimmed and compared ignoring case, so "  acme bv" matches a business
        // named "Acme BV".
        if (!state.confirmName.trim().equals(state.businessName.trim(), ignoreCase = true)) {
            errors["confirmName"] = "Typ de bedrijfsnaam om door te gaan."
        }
        if (!state.understandsFreeze) {
            errors["understandsFreeze"] = "Bevestig dat je begrijpt dat de onderneming wordt bevroren."
        }
        return errors
    }
}
