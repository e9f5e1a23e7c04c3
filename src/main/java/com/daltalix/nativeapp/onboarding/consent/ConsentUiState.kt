/*
 * Models the consent screen as exactly one of five states; because the interface is sealed, a when
 * over it can be exhaustive.
 */
package com.daltalix.nativeapp.onboarding.consent

sealed interface ConsentUiState {
    data object Loading : ConsentUiState

    /**
     * canContinue is stored as its own field rather than derived from the three flags here.
     */
    data class Required(
        val acceptedTerms: Boolean,
        val acceptedPrivacy: Boolean,
        val acceptedCookiePolicy: Boolean,
        val canContinue: Boolean
    ) : ConsentUiState

    data class Optional(
        val optionalAnalyticsConsent: Boolean
    ) : ConsentUiState

    data class Error(
        val message: String
    ) : ConsentUiState

    data object Completed : ConsentUiState
}
