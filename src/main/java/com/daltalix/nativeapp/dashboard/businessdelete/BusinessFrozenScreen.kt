/*
 * Renders the screen for a business whose status the view model reports as frozen, loading that
 * status for `businessId` and redrawing whenever `uiState` changes. One-shot events from the view
 * model run in a separate collector and either show a snackbar or call one of the navigation
 * callbacks the caller passed in. The Loading state shows a centred spinner, Frozen shows the main
 * content, and both ConfirmDelete and Error share one fallback layout that differs only in its
 * text and retry action.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun BusinessFrozenScreen(
    businessId: Long,
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    onOtherBusiness: () -> Unit,
    onAccount: () -> Unit,
    onRefreshDashboard: () -> Unit,
    onOpenUpgrade: () -> Unit,
    viewModel: BusinessDeleteViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on `businessId`, so the status loads again only when the id changes, not on every
    // recomposition.
    LaunchedEffect(businessId) {
        viewModel.loadStatus(businessId)
    }

    // Keyed on `Unit`, so the collector starts once and keeps running across recompositions until
    // this screen leaves the composition.
    LaunchedEffect(Unit) {
        // `showSnackbar` suspends until the snackbar is dismissed or times out, so any later event
        // waits until then.
        viewModel.events.collect { event ->
            when (event) {
                is BusinessDeleteEvent.ShowMessage ->
                    snackbarHostState.showSnackbar(event.message)

                BusinessDeleteEvent.RefreshDashboardContext ->
                    onRefreshDashboard()

                BusinessDeleteEvent.NavigateBackToDashboard ->
                    onBack()

                BusinessDeleteEvent.NavigateToBusinessSwitcher ->
                    onOtherBusiness()

                BusinessDeleteEvent.OpenUpgradeFlow ->
                    onOpenUpgrade()
            }
        }
    }

    // Always enabled, so system back leads to `onAccount` in every state, including Loading. The
    // caller's `onBack` is reached only through the NavigateBackToDashboard event or the
    // ConfirmDelete retry button.
    BackHandler(
        enabled = true,
        onBack = { onAccount() },
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
    ) {
        // Binding the delegated `state` to a local val lets the `is` branches smart-cast `current`
        // to each subtype.
        when (val current = state) {
            BusinessDeleteUiState.Loading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }

            is BusinessDeleteUiState.Frozen -> {
                // Both back and the account button lead to the account screen from this state.
                BusinessFrozenContent(
                    state = current,
                    onBack = onAccount,
                    onCancelDeletionClick = viewModel::showCancelDialog,
                    onConfirmCancel = viewModel::cancelDeletion,
                    onDismissCancel = viewModel::dismissCancelDialog,
                    onOtherBusiness = onOtherBusiness,
                    onAccount = onAccount,
                )
            }

            is BusinessDeleteUiState.ConfirmDelete -> {
                // In this state the business is no longer frozen. The button refreshes the
                // dashboard context before going back, so the dashboard is refreshed by the time
                // it is shown again.
                FrozenFallbackContent(
                    message = "Deze onderneming is niet meer bevroren.",
                    buttonText = "Dashboard verversen",
                    onRetry = {
                        onRefreshDashboard()
                        onBack()
                    },
                    onAccount = onAccount,
                )
            }

            is BusinessDeleteUiState.Error -> {
                // The message comes straight from the error state, and retry is left to the view
                // model.
                FrozenFallbackContent(
                    message = current.message,
                    buttonText = "Opnieuw laden",
                    onRetry = viewModel::retry,
                    onAccount = onAccount,
                )
            }
        }

        // Declared after the content inside the Box, so the snackbar draws on top of it, pinned to
        // the bottom centre.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp),
        )
    }
}

/**
 * Shared message, retry button and account link, used when the frozen content cannot be shown.
 */
@Composable
private fun FrozenFallbackContent(
    message: String,
    buttonText: String,
    onRetry: () -> Unit,
    onAccount: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 18.dp,
            top = 18.dp,
            end = 18.dp,
            bottom = 96.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The Spacer has no size, but `spacedBy(12.dp)` still adds a gap after it, so the message
        // starts 18 + 12 = 30dp from the top.
        item { Spacer(modifier = Modifier) }
        item {
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        item {
            Button(onClick = onRetry) {
                Text(buttonText)
            }
        }
        item {
            TextButton(onClick = onAccount) { Text("Naar account") }
        }
    }
}
