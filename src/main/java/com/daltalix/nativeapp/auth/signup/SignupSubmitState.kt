/*
 * Models a signup submission as idle, loading, a success carrying the session with redirect, plan
 * and status details, or an error with a message and per-field messages that default to empty.
 */
package com.daltalix.nativeapp.auth.signup

import com.daltalix.nativeapp.data.model.Session

sealed interface SignupSubmitState {
    data object Idle : SignupSubmitState
    data object Loading : SignupSubmitState
    data class Success(
        val session: Session,
        val hasBusiness: Boolean,
        val redirectType: String?,
        val selectedPlanTier: String?,
        val billingPeriod: String?,
        val message: String,
        val subscriptionStatus: String?,
        val verificationStatus: String?,
    ) : SignupSubmitState

    data class Error(
        val message: String,
        val fieldErrors: Map<String, String> = emptyMap(),
    ) : SignupSubmitState
}
