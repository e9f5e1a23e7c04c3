/*
 * States of the featured-entrepreneurs block: loading, empty, error text, or success carrying the
 * list, rotation slot, seconds until the next reload and the isBackendFallback flag.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Entrepreneur

sealed interface FeaturedEntrepreneursUiState {
    data object Loading : FeaturedEntrepreneursUiState
    data object Empty : FeaturedEntrepreneursUiState
    data class Success(
        val entrepreneurs: List<Entrepreneur>,
        val rotationSlot: String?,
        val refreshAfterSeconds: Long,
        val isBackendFallback: Boolean
    ) : FeaturedEntrepreneursUiState
    data class Error(val message: String) : FeaturedEntrepreneursUiState
}
