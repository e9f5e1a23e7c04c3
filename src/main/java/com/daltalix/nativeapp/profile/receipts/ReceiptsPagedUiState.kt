/*
 * Wraps the receipt list's paging state, starting from its defaults.
 */
package com.daltalix.nativeapp.profile.receipts

import com.daltalix.nativeapp.data.paging.PaginationState

data class ReceiptsPagedUiState(
    val paging: PaginationState<ReceiptUiModel> = PaginationState()
)
