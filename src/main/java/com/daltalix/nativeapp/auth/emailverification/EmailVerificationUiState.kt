/*
 * Sealed set of four UI states for email verification: loading, pending with resend and check
 * flags plus a message, verified, or error with a retry flag.
 */
package com.daltalix.nativeapp.auth.emailverification

sealed interface EmailVerificationUiState {
    data object Loading : EmailVerificationUiState

    data class Pending(
        val email: String,
        val expiresInLabel: String? = "3 uur",
        val isResending: Boolean = false,
        val isChecking: Boolean = false,
        val message: String? = null
    ) : EmailVerificationUiState

    data class Verified(
        val message: String = "E-mailadres geverifieerd."
    ) : EmailVerificationUiState

    data class Error(
        val message: String,
        val canRetry: Boolean = true
    ) : EmailVerificationUiState
}
