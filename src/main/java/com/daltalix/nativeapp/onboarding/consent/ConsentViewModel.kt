/*
 * Drives the consent screen. On creation it loads the stored preferences through
 * ConsentRepository, then either shows the required-consent checklist or marks the flow Completed
 * and unlocks the app. The three required checkboxes live in private fields, and every toggle
 * rebuilds a Required state from them, so the UI always gets the current flags together with
 * whether continuing is allowed. Saving goes through saveConsent, which stores locally, then tries
 * to sync, then publishes Completed or Error. After a save the app stays locked until
 * finishConsentFlow is called.
 */
package com.daltalix.nativeapp.onboarding.consent

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.remote.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ConsentViewModel(application: Application) : AndroidViewModel(application) {
    private val storage = ConsentStorage(application)
    private val repository = ConsentRepository(storage = storage, api = ApiClient.api)

    private val _uiState = MutableStateFlow<ConsentUiState>(ConsentUiState.Loading)
    val uiState: StateFlow<ConsentUiState> = _uiState.asStateFlow()

    private val _appUnlocked = MutableStateFlow(false)
    val appUnlocked: StateFlow<Boolean> = _appUnlocked.asStateFlow()

    /**
     * Required checkbox flags exist only in memory. Nothing restores them from storage, and
     * checkConsent clears them when the stored consent is not current.
     */
    private var acceptedTerms = false
    private var acceptedPrivacy = false
    private var acceptedCookiePolicy = false
    private var optionalAnalyticsConsent = false

    init {
        checkConsent()
    }

    fun checkConsent() {
        viewModelScope.launch {
            _uiState.value = ConsentUiState.Loading

            val current = repository.getPreferences()
            optionalAnalyticsConsent = current.optionalAnalyticsConsent

            // When stored consent is outdated, the user must tick all three items again, so the
            // checklist starts empty. The stored analytics choice is kept.
            if (!current.isCurrent) {
                acceptedTerms = false
                acceptedPrivacy = false
                acceptedCookiePolicy = false
                _uiState.value = requiredState()
                return@launch
            }

            _uiState.value = ConsentUiState.Completed
            _appUnlocked.value = true
            // Sync runs only on the already-consented path, after the app is unlocked.
            repository.syncPendingConsentIfPossible()
        }
    }

    fun toggleTerms() {
        acceptedTerms = !acceptedTerms
        _uiState.value = requiredState()
    }

    fun togglePrivacy() {
        acceptedPrivacy = !acceptedPrivacy
        _uiState.value = requiredState()
    }

    fun toggleCookiePolicy() {
        acceptedCookiePolicy = !acceptedCookiePolicy
        _uiState.value = requiredState()
    }

    fun toggleOptionalAnalytics() {
        optionalAnalyticsConsent = !optionalAnalyticsConsent
        // Emits Optional rather than Required, so the screen shows the analytics step instead of
        // the checklist.
        _uiState.value = ConsentUiState.Optional(optionalAnalyticsConsent)
    }

    fun completeRequiredConsent() {
        if (!canContinueRequiredConsent()) {
            _uiState.value = ConsentUiState.Error("Vink eerst de verplichte akkoordpunten aan.")
            return
        }
        // Saves with analytics off, overriding any earlier toggle of the optional flag.
        saveConsent(optionalAnalyticsConsent = false)
    }

    fun completeOptionalConsent() {
        saveConsent(optionalAnalyticsConsent = true)
    }

    fun skipOptionalConsent() {
        saveConsent(optionalAnalyticsConsent = false)
    }

    fun finishConsentFlow() {
        _appUnlocked.value = true
    }

    fun syncPendingConsentIfPossible() {
        viewModelScope.launch {
            repository.syncPendingConsentIfPossible()
        }
    }

    /**
     * Updates the in-memory flag and the repository but leaves uiState untouched.
     */
    fun updateOptionalAnalyticsConsent(enabled: Boolean) {
        optionalAnalyticsConsent = enabled
        viewModelScope.launch {
            repository.updateOptionalAnalyticsConsent(enabled)
        }
    }

    private fun saveConsent(optionalAnalyticsConsent: Boolean) {
        this.optionalAnalyticsConsent = optionalAnalyticsConsent

        viewModelScope.launch {
            // runCatching wraps both the local save and the sync. A sync exception therefore
            // reports Error even though the local save had already completed.
            runCatching {
                val submission = repository.saveConsentLocally(this@ConsentViewModel.optionalAnalyticsConsent)
                repository.syncSubmissionIfPossible(submission)
            }
                .onSuccess { _uiState.value = ConsentUiState.Completed }
                .onFailure {
                    _uiState.value = ConsentUiState.Error(
                        it.message ?: "Je akkoord kon niet worden opgeslagen."
                    )
                }
        }
    }

    private fun requiredState(): ConsentUiState.Required {
        return ConsentUiState.Required(
            acceptedTerms = acceptedTerms,
            acceptedPrivacy = acceptedPrivacy,
            acceptedCookiePolicy = acceptedCookiePolicy,
            canContinue = canContinueRequiredConsent()
        )
    }

    private fun canContinueRequiredConsent(): Boolean {
        // All three must be true. For example, with terms and privacy ticked but not the cookie
        // policy this gives false, and completeRequiredConsent shows the error instead of saving.
        return acceptedTerms && acceptedPrivacy && acceptedCookiePolicy
    }

    private companion object {
        const val OPTIONAL_ANALYTICS_STEP_ENABLED = false
    }
}
