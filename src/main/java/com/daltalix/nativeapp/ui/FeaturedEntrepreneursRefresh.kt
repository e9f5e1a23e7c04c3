/*
 * Waits refreshDelay milliseconds, then reloads featured entrepreneurs only when online.
 */
package com.daltalix.nativeapp.ui

import kotlinx.coroutines.delay

internal suspend fun refreshFeaturedEntrepreneurs(
    refreshDelay: Long,
    model: MainViewModel
) {
    delay(refreshDelay)
    // Checked after the delay, so connectivity reflects the moment of reloading.
    if (model.uiState.value.isOnline) {
        model.loadFeaturedEntrepreneurs()
    }
}
