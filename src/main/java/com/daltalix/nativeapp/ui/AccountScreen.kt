package com.daltalix.nativeapp.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daltalix.nativeapp.updates.AppVersionDetailsState

// Placeholder until the tab's screen lands.
@Composable
fun AccountScreen(
    state: MainUiState,
    actions: MainViewModel.Actions,
    appVersionDetails: AppVersionDetailsState,
    onCheckForUpdates: () -> Unit,
    onRequestInAppUpdate: () -> Unit,
) {
    Text(MainTab.Account.title)
}
