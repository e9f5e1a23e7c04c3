/*
 * States of the customer list screen: loading, an error with a message, empty, or a loaded list of
 * customers.
 */
package com.daltalix.nativeapp.professional.customers

sealed interface CustomersUiState {
    data object Loading : CustomersUiState
    data class Error(val message: String) : CustomersUiState
    data object Empty : CustomersUiState
    /**
     * totalLabel may be null, and isLoadingMore is false unless set.
     */
    data class Success(
        val customers: List<CustomerProfileUiModel>,
        val totalLabel: String?,
        val hasNext: Boolean,
        val isLoadingMore: Boolean = false,
    ) : CustomersUiState
}
