/*
 * Screen states: still loading, no receipts, a non-empty receipt list, or an error message.
 */
package com.daltalix.nativeapp.profile.receipts

sealed interface ReceiptsUiState {
    data object Loading : ReceiptsUiState
    data object Empty : ReceiptsUiState
    data class Success(val receipts: List<ReceiptUiModel>) : ReceiptsUiState
    data class Error(val message: String) : ReceiptsUiState
}
