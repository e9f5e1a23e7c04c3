/*
 * Drives the business deletion flow in Compose by collecting the view model's UI state and
 * switching between a loading spinner, an error view, a deletion confirmation form and a
 * frozen-business view. Loading starts once per businessId. One-shot events from the view model
 * are collected for the screen's lifetime and turned into snackbars and navigation callbacks by
 * BusinessDeleteEventCollector. User input goes back only through view model method references, so
 * the state objects are only read here and every change round-trips through the view model. The
 * frozen view also owns the cancel confirmation dialog, whose visibility comes from a state flag
 * rather than local Compose state.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltalix.nativeapp.dashboard.businessdelete.components.BusinessDeleteActions
import com.daltalix.nativeapp.dashboard.businessdelete.components.BusinessDeleteConfirmField
import com.daltalix.nativeapp.dashboard.businessdelete.components.BusinessDeleteReasonField
import com.daltalix.nativeapp.dashboard.businessdelete.components.BusinessFreezeCheckbox
import com.daltalix.nativeapp.dashboard.businessdelete.components.BusinessFrozenStatusCard
import com.daltalix.nativeapp.dashboard.businessdelete.components.BusinessRestoreButton
import com.daltalix.nativeapp.dashboard.businessdelete.components.FrozenNavigationActions

@Composable
fun BusinessDeleteScreen(
    businessId: Long,
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    onRefreshDashboard: () -> Unit,
    onOtherBusiness: () -> Unit,
    onAccount: () -> Unit,
    onOpenUpgrade: () -> Unit,
    viewModel: BusinessDeleteViewModel = viewModel(),
) {
    // collectAsState recomposes the screen whenever uiState emits; the delegate makes each read of
    // state a snapshot read of the latest value.
    val state by viewModel.uiState.collectAsState()
    // remember keeps one SnackbarHostState across recompositions, so the event collector and the
    // SnackbarHost below share the same instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on businessId, so the load runs again only when a different id is passed in, not on
    // ordinary recompositions.
    LaunchedEffect(businessId) {
        viewModel.loadStatus(businessId)
    }

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves. The collector keeps the callback lambdas from that first composition.
    LaunchedEffect(Unit) {
        viewModel.events.collect(
            BusinessDeleteEventCollector(
                snackbarHostState = snackbarHostState,
                onRefreshDashboard = onRefreshDashboard,
                onBack = onBack,
                onOtherBusiness = onOtherBusiness,
                onOpenUpgrade = onOpenUpgrade,
            ),
        )
    }

    // Always enabled, so system back reaches onBack even during a submission, unlike the header
    // back button in the confirm form, which isDisabled while isSubmitting.
    BackHandler(enabled = true) { onBack() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
    ) {
        // Binding the delegated state to a local val lets each branch smart-cast to its subtype
        // and read that subtype's fields.
        when (val current = state) {
            BusinessDeleteUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is BusinessDeleteUiState.Error -> BusinessDeleteErrorContent(
                message = current.message,
                canRetry = current.canRetry,
                onBack = onBack,
                onRetry = viewModel::retry,
            )
            is BusinessDeleteUiState.ConfirmDelete -> BusinessDeleteConfirmContent(
                delete = current,
                onBack = onBack,
                onConfirmNameChange = viewModel::updateConfirmName,
                onUnderstandsFreezeChange = viewModel::updateUnderstandsFreeze,
                onReasonChange = viewModel::updateReason,
                onSubmit = viewModel::requestDeletion,
            )
            is BusinessDeleteUiState.Frozen -> BusinessFrozenContent(
                state = current,
                onBack = onBack,
                onCancelDeletionClick = viewModel::showCancelDialog,
                onConfirmCancel = viewModel::cancelDeletion,
                onDismissCancel = viewModel::dismissCancelDialog,
                onOtherBusiness = onOtherBusiness,
                onAccount = onAccount,
            )
        }
        // Placed after the content inside the same Box, so it draws on top of whichever state is
        // showing, aligned to the bottom centre.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp),
        )
    }
}

/**
 * Renders the deletion request form. It only displays fields from delete and forwards edits, so
 * validation, canSubmit and the error map all come from the view model. Errors are looked up under
 * the keys "confirmName" and "understandsFreeze"; a missing key yields null, which is passed on as
 * errorText.
 */
@Composable
private fun BusinessDeleteConfirmContent(
    delete: BusinessDeleteUiState.ConfirmDelete,
    onBack: () -> Unit,
    onConfirmNameChange: (String) -> Unit,
    onUnderstandsFreezeChange: (Boolean) -> Unit,
    onReasonChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Verwijdering aanvragen", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // Back is disabled while the request is submitting, so the user cannot leave the
                // form mid-request through this button.
                TextButton(onClick = onBack, enabled = !delete.isSubmitting) { Text("Terug") }
            }
        }
        item { BusinessDeleteWarningCard() }
        item {
            Text(
                text = "Onderneming: ${delete.businessName}",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
        item { BusinessDeleteBulletPoints() }
        item {
            BusinessDeleteReasonField(
                value = delete.reason,
                onValueChange = onReasonChange,
            )
        }
        item {
            // Receives both the expected businessName and the typed confirmName, with the error
            // text for the "confirmName" key.
            BusinessDeleteConfirmField(
                businessName = delete.businessName,
                confirmName = delete.confirmName,
                errorText = delete.errors["confirmName"],
                onConfirmNameChange = onConfirmNameChange,
            )
        }
        item {
            // Bound to understandsFreeze, with its error taken from the "understandsFreeze" key of
            // the same map.
            BusinessFreezeCheckbox(
                checked = delete.understandsFreeze,
                errorText = delete.errors["understandsFreeze"],
                onCheckedChange = onUnderstandsFreezeChange,
            )
        }
        item {
            // canSubmit and isSubmitting are passed separately, so the actions component can tell
            // a form that is not yet valid apart from a request that is already in flight.
            BusinessDeleteActions(
                canSubmit = delete.canSubmit,
                isSubmitting = delete.isSubmitting,
                onSubmit = onSubmit,
                onBack = onBack,
            )
        }
    }
}

/**
 * Shows a failed state with its message in the error colour. Back is always offered; the retry
 * button, which calls viewModel.retry, appears only when canRetry is true.
 */
@Composable
private fun BusinessDeleteErrorContent(
    message: String,
    canRetry: Boolean,
    onBack: () -> Unit,
    onRetry: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { BusinessDeleteWarningCard() }
        item {
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
            )
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                TextButton(onClick = onBack) { Text("Terug") }
                if (canRetry) {
                    Button(onClick = onRetry) { Text("Opnieuw proberen") }
                }
            }
        }
    }
}

/**
 * Shows a business whose deletion has been requested, together with the cancel confirmation
 * dialog. Cancelling takes two steps: the restore button calls onCancelDeletionClick, which should
 * set showCancelDialog, and only the dialog's confirm button calls onConfirmCancel.
 */
@Composable
fun BusinessFrozenContent(
    state: BusinessDeleteUiState.Frozen,
    onBack: () -> Unit,
    onCancelDeletionClick: () -> Unit,
    onConfirmCancel: () -> Unit,
    onDismissCancel: () -> Unit,
    onOtherBusiness: () -> Unit,
    onAccount: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Onderneming bevroren", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                TextButton(onClick = onBack) { Text("Terug") }
            }
        }
        item { BusinessFrozenStatusCard(state.status) }
        item {
            // With a scheduledAtLabel, the sentence names the cancellation deadline, for example
            // "...annuleren tot" followed by the label. When the label is null, the elvis operator
            // falls back to a sentence with no date.
            Text(
                text = state.status.scheduledAtLabel?.let {
                    "Verwijdering is aangevraagd. Je kunt dit nog annuleren tot $it."
                } ?: "Verwijdering is aangevraagd. Je kunt dit nog annuleren zolang de backend dit toestaat.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        item {
            // When canCancel is false, an explanatory text replaces the button. canCancel = true
            // is passed as a literal because this branch has already checked it.
            if (state.status.canCancel) {
                BusinessRestoreButton(
                    canCancel = true,
                    isCancelling = state.isCancelling,
                    onCancel = onCancelDeletionClick,
                )
            } else {
                Text(
                    text = "Deze verwijdering kan niet meer worden geannuleerd.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The links to other businesses and to the account are shown in every frozen state,
        // whether or not cancellation is still possible.
        item { FrozenNavigationActions(onOtherBusiness = onOtherBusiness, onAccount = onAccount) }
    }

    // The dialog sits outside the LazyColumn and shows while showCancelDialog is true. Its confirm
    // button is disabled while isCancelling, to block repeated requests. Tapping outside the
    // dialog and pressing "Nee, bewaren" both call onDismissCancel.
    if (state.showCancelDialog) {
        AlertDialog(
            onDismissRequest = onDismissCancel,
            confirmButton = {
                Button(onClick = onConfirmCancel, enabled = !state.isCancelling) { Text("Ja, annuleren") }
            },
            dismissButton = {
                TextButton(onClick = onDismissCancel) { Text("Nee, bewaren") }
            },
            title = { Text("Verwijdering annuleren?") },
            text = { Text("Weet je zeker dat je de aangevraagde verwijdering wilt annuleren?") },
        )
    }
}
