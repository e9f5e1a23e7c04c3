package com.daltalix.nativeapp.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Placeholder until the tab's screen lands.
@Composable
fun ShopScreen(state: MainUiState, actions: MainViewModel.Actions) {
    Text(MainTab.Shop.title)
}
