/*
 * Shows the billing page for one business: it loads that business's billing status into the view
 * model, observes the resulting UI state, and builds a scrolling list whose cards depend on
 * whether the state is loading, failed or has content. For content, a pending invoice, the
 * handling request and the payment report decide which action cards appear. User actions go back
 * to view-model methods, and the file picker's result reaches the view model through an
 * activity-result launcher. Success and error messages in the content state are shown once in a
 * snackbar and then cleared.
 */
package com.daltalix.nativeapp.dashboard.billing

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import com.daltalix.nativeapp.dashboard.billing.components.BillingCard
import com.daltalix.nativeapp.dashboard.billing.components.BillingEmptyState
import com.daltalix.nativeapp.dashboard.billing.components.BillingErrorState
import com.daltalix.nativeapp.dashboard.billing.components.BillingInfoRow
import com.daltalix.nativeapp.dashboard.billing.components.BillingMethodSelectionCard
import com.daltalix.nativeapp.dashboard.billing.components.BillingRequestStatusCard
import com.daltalix.nativeapp.dashboard.billing.components.BillingStatusCard
import com.daltalix.nativeapp.dashboard.billing.components.BillingSummaryCard
import com.daltalix.nativeapp.dashboard.billing.components.BillingTimelineCard
import com.daltalix.nativeapp.dashboard.billing.components.PaymentProofUploadCard
import com.daltalix.nativeapp.dashboard.billing.components.PaymentReportCard
import com.daltalix.nativeapp.dashboard.billing.components.ProfessionalActivationChecklist
import com.daltalix.nativeapp.ui.components.FormDraftStatus

/**
 * Stateless apart from the snackbar host and file launcher; every billing decision is taken from
 * the view model's state, and navigation is delegated to the two callbacks.
 */
@Composable
fun BillingScreen(
    business: BillingBusiness,
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenPlanManagement: () -> Unit,
    viewModel: BillingViewModel = viewModel()
) {
    // Each new emission of uiState recomposes the screen, which rebuilds the list items and
    // restarts the message effect below.
    val state by viewModel.uiState.collectAsState()
    val snackbarState = remember { SnackbarHostState() }
    // A null uri means the picker was dismissed without a choice, so nothing is passed on.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.selectProofFile(uri)
    }

    // Keyed on business, so loading runs once per business value rather than on every
    // recomposition, and runs again if a different business is passed.
    LaunchedEffect(business) {
        viewModel.loadBillingStatus(business)
    }

    // System back goes to the same callback as the header's back button.
    BackHandler(onBack = onBack)

    // Keyed on the whole state, so a state change cancels a snackbar still on screen and starts
    // again with the new state's message. A success message takes precedence over an error
    // message. clearMessage runs only after showSnackbar returns, so the message stays in state
    // while it is displayed.
    LaunchedEffect(state) {
        val content = state as? BillingUiState.Content ?: return@LaunchedEffect
        val message = content.successMessage ?: content.errorMessage
        if (!message.isNullOrBlank()) {
            snackbarState.showSnackbar(message)
            viewModel.clearMessage()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
    ) {
        // The 104dp bottom padding adds scroll room under the last card; the snackbar is drawn
        // over the bottom of this list because both share the Box.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 104.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack, content = ComposableSingletonsBillingScreen.backNavigationIcon)
                    Column {
                        Text(text = "Billing", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text(
                            text = "Pakket, betaling en activatie",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            // The header item above is emitted for every state; only the items after it change per
            // state.
            when (val ui = state) {
                BillingUiState.Loading -> {
                    item(content = ComposableSingletonsBillingScreen.loadingStateItem)
                }
                is BillingUiState.Error -> {
                    item {
                        BillingErrorState(
                            message = ui.message,
                            showRetry = ui.canRetry,
                            onRetry = viewModel::refresh
                        )
                    }
                }
                is BillingUiState.Content -> {
                    // Only an invoice whose status is "pending", in any letter case, counts as the
                    // activation invoice; for example "PENDING" qualifies while "paid" yields
                    // null.
                    val latestActivationInvoice = ui.invoice?.takeIf { invoice ->
                        invoice.status.equals("pending", ignoreCase = true)
                    }

                    item { BillingSummaryCard(ui.business, ui.invoice) }
                    item { BillingStatusCard(ui.nextAction) }
                    item {
                        BillingTimelineCard(
                            isProfessional = BillingStatusMapper.isProfessional(ui.business.planTier),
                            request = ui.handlingRequest,
                            report = ui.paymentReport,
                            checklist = ui.professionalChecklist,
                            isActive = ui.business.subscriptionStatus.equals("active", ignoreCase = true)
                        )
                    }

                    // Without a pending invoice, the empty state with the plan-management link is
                    // shown. With one, method selection appears only when the mapper allows a
                    // handling request; otherwise this slot stays empty.
                    if (latestActivationInvoice == null) {
                        item {
                            BillingEmptyState(
                                endDate = ui.business.subscriptionExpiresAt,
                                onManagePlan = onOpenPlanManagement
                            )
                        }
                    } else if (BillingStatusMapper.isHandlingRequestAllowed(latestActivationInvoice, ui.handlingRequest)) {
                        item {
                            BillingMethodSelectionCard(
                                method = ui.selectedHandlingMethod,
                                isLoading = ui.isSubmitting,
                                onSelect = viewModel::selectHandlingMethod,
                                onSubmit = viewModel::submitHandlingRequest
                            )
                        }
                    }

                    // The request status card depends only on a request existing, not on the
                    // invoice being pending.
                    ui.handlingRequest?.let { request ->
                        item { BillingRequestStatusCard(request) }
                    }

                    // Each optional payment field gets a row only when it is non-null, while the
                    // proof row is always shown with one of two texts.
                    ui.paymentReport?.let { payment ->
                        item {
                            BillingCard("Betaalstatus") {
                                BillingInfoRow("Status", BillingStatusMapper.paymentReportStatusLabel(payment.status))
                                payment.paymentDate?.let { BillingInfoRow("Betaaldatum", it) }
                                payment.paymentMethod?.let { BillingInfoRow("Methode", BillingStatusMapper.paymentMethodLabel(it)) }
                                payment.paymentReference?.let { BillingInfoRow("Referentie", it) }
                                BillingInfoRow("Betaalbewijs", if (payment.hasProof) "Ontvangen" else "Niet meegestuurd")
                            }
                        }
                    }

                    // A null report passes the last test, since null is not in the list. For
                    // example, a report with status "rejected" keeps the form visible, while
                    // "under_review" hides it. These report statuses are compared exactly, without
                    // ignoring case.
                    val needsPaymentReport = latestActivationInvoice != null &&
                        ui.handlingRequest != null &&
                        BillingStatusMapper.isPaymentReportAllowed(ui.handlingRequest.status) &&
                        ui.paymentReport?.status !in listOf("approved", "under_review", "submitted")

                    // Repeating the null check lets the compiler treat latestActivationInvoice as
                    // non-null for PaymentReportCard; the Boolean alone does not narrow its type.
                    if (latestActivationInvoice != null && needsPaymentReport) {
                        item {
                            // The draft banner appears if a draft was restored or the reference,
                            // note or proof file is filled; payment date and method are not
                            // considered.
                            val draftSaved = ui.paymentDraftRestored ||
                                ui.paymentForm.paymentReference.isNotBlank() ||
                                ui.paymentForm.customerNote.isNotBlank() ||
                                ui.paymentForm.proofFileUri != null
                            FormDraftStatus(
                                visible = draftSaved,
                                restored = ui.paymentDraftRestored,
                                onDiscard = viewModel::cancelPaymentDraft
                            )
                        }
                        item {
                            // The picker accepts only JPEG, PNG, WebP images and PDF files, and
                            // its result returns through the launcher defined above to
                            // selectProofFile.
                            PaymentProofUploadCard(
                                form = ui.paymentForm,
                                onPickFile = {
                                    launcher.launch(arrayOf("image/jpeg", "image/png", "image/webp", "application/pdf"))
                                }
                            )
                        }
                        item {
                            PaymentReportCard(
                                business = ui.business,
                                invoice = latestActivationInvoice,
                                form = ui.paymentForm,
                                isSubmitting = ui.isPaymentSubmitted,
                                onDateChange = viewModel::updatePaymentDate,
                                onMethodChange = viewModel::updatePaymentMethod,
                                onReferenceChange = viewModel::updatePaymentReference,
                                onNoteChange = viewModel::updateCustomerNote,
                                onSubmit = viewModel::submitPaymentReport
                            )
                        }
                    }

                    // Comparing with true treats a missing checklist the same as one that is not
                    // required, so nothing is shown in either case.
                    if (ui.professionalChecklist?.required == true) {
                        item { ProfessionalActivationChecklist(ui.professionalChecklist, ui.handlingRequest) }
                    }
                }
            }
        }

        // Aligned to the bottom centre of the Box with 16dp inset, so messages float above the
        // list content.
        SnackbarHost(
            hostState = snackbarState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        )
    }
}
