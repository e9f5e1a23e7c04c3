/*
 * Holds the whole signup screen state as one immutable value, starting at the Type route with an
 * empty draft and Idle submit.
 */
package com.daltalix.nativeapp.auth.signup

data class SignupUiState(
    val route: SignupRoute = SignupRoute.Type,
    val draft: SignupDraft = SignupDraft(),
    val submitState: SignupSubmitState = SignupSubmitState.Idle,
    val fieldErrors: Map<String, String> = emptyMap(),
    val returnToReviewAfterEdit: Boolean = false,
)
