/*
 * Drives email verification through one StateFlow of EmailVerificationUiState. start seeds a
 * Pending state with the email and an expiry label; checkAgain and resendVerificationEmail read
 * that state, flag progress at once, then finish in viewModelScope coroutines by folding
 * repository Results. A verified user yields Verified plus the onVerified callback, a failed check
 * yields Error, and a failed resend stays Pending with a message.
 */
package com.daltalix.nativeapp.auth.emailverification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.util.toUserMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EmailVerificationViewModel(
    private val repository: EmailVerificationRepository = EmailVerificationRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow<EmailVerificationUiState>(EmailVerificationUiState.Loading)
    val uiState: StateFlow<EmailVerificationUiState> = _uiState.asStateFlow()

    fun start(email: String, expiresInMinutes: Int? = 180) {
        // Whole hours become hours and anything else stays minutes: 180 gives "3 uur", 90 gives
        // "90 minuten"; null, zero or negative input falls back to "3 uur".
        val expiresInLabel = expiresInMinutes
            ?.takeIf { it > 0 }
            ?.let { minutes -> if (minutes % 60 == 0) "${minutes / 60} uur" else "$minutes minuten" }
            ?: "3 uur"

        _uiState.value = EmailVerificationUiState.Pending(
            email = email,
            expiresInLabel = expiresInLabel
        )
    }

    fun loadCurrentVerificationStatus(onVerified: (AuthUser) -> Unit = {}) {
        checkAgain(onVerified)
    }

    fun checkAgain(onVerified: (AuthUser) -> Unit = {}) {
        // Works from any state: outside Pending the email starts empty and the label falls back,
        // so a retry after Error begins without an address.
        val pending = _uiState.value as? EmailVerificationUiState.Pending
        val email = pending?.email.orEmpty()
        val expiresInLabel = pending?.expiresInLabel ?: "3 uur"

        // Builds a fresh Pending instead of copying, so isResending and any earlier message are
        // cleared while the check runs.
        _uiState.value = EmailVerificationUiState.Pending(
            email = email,
            expiresInLabel = expiresInLabel,
            isChecking = true
        )

        viewModelScope.launch {
            repository.currentUser().fold(
                onSuccess = { user ->
                    if (user.emailVerified) {
                        _uiState.value = EmailVerificationUiState.Verified()
                        onVerified(user)
                    } else {
                        // Keeps the repository's email when it is not blank, otherwise the one
                        // shown before the check.
                        _uiState.value = EmailVerificationUiState.Pending(
                            email = user.email.takeIf { it.isNotBlank() } ?: email,
                            expiresInLabel = expiresInLabel,
                            message = "Nog niet geverifieerd."
                        )
                    }
                },
                onFailure = { throwable ->
                    _uiState.value = EmailVerificationUiState.Error(
                        message = throwable.toUserMessage("Verificatie kon niet worden gecontroleerd.")
                    )
                }
            )
        }
    }

    fun resendVerificationEmail(onVerified: (AuthUser) -> Unit = {}) {
        // Acts only from Pending; every later state this call writes is copied from this snapshot,
        // so changes made in between are overwritten.
        val pending = _uiState.value as? EmailVerificationUiState.Pending ?: return
        _uiState.update { pending.copy(isResending = true, message = null) }

        viewModelScope.launch {
            repository.resend(pending.email).fold(
                onSuccess = { result ->
                    if (result.alreadyVerified) {
                        // checkAgain reads the current Pending, keeping its email and clearing
                        // isResending.
                        checkAgain(onVerified)
                    } else {
                        _uiState.value = pending.copy(
                            isResending = false,
                            message = result.message ?: "Nieuwe verificatielink verstuurd."
                        )
                    }
                },
                onFailure = { throwable ->
                    _uiState.value = pending.copy(
                        isResending = false,
                        message = throwable.toUserMessage("Nieuwe link versturen is mislukt.")
                    )
                }
            )
        }
    }
}
