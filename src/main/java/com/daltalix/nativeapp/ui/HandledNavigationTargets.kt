package com.daltalix.nativeapp.ui

import androidx.lifecycle.ViewModel

/**
 * The last one-shot navigation targets (MainUiState's accountNavigationTarget and
 * dashboardNavigationTarget) that Account and the Dashboard acted on. It outlives the screens, so a
 * target is handled once per key, not again each time its screen re-enters composition.
 */
internal class HandledNavigationTargets : ViewModel() {
    var account: String? = null
    var dashboard: String? = null
}
