/*
 * States the customer detail screen can be in: loading, the loaded profile with its timeline
 * entries, or an error message.
 */
package com.daltalix.nativeapp.professional.customers

sealed interface CustomerDetailUiState {
    data object Loading : CustomerDetailUiState
    data class Success(
        val customer: CustomerProfileUiModel,
        val timeline: List<CustomerTimelineUiModel>
    ) : CustomerDetailUiState
    data class Error(val message: String) : CustomerDetailUiState
}
