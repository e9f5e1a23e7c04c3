/*
 * Shows the create-business flow as a full-width dialog whose content follows the view model's UI
 * state. The state flow is collected into a Compose value, and the Loading, Error, Editing and
 * Success states each map to a screen. Within Editing, the current step picks which step screen
 * sits inside a shared scaffold. User input goes straight to view-model methods, while leaving the
 * dialog (dismiss, dashboard, billing, upgrade) is handed to the caller's callbacks. The caller
 * learns of a created business through a launched effect keyed on the business id.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daltalix.nativeapp.business.create.components.CreateBusinessErrorState
import com.daltalix.nativeapp.business.create.components.CreateBusinessLoadingState
import com.daltalix.nativeapp.business.create.components.CreateBusinessScaffold

/**
 * The default model comes from viewModel(), which is scoped to the nearest ViewModelStoreOwner, so
 * reopening the dialog under the same owner reuses the same instance and whatever state it still
 * holds.
 */
@Composable
fun CreateBusinessNavGraph(
    onDismiss: () -> Unit,
    onBusinessCreated: (CreateBusinessResult) -> Unit,
    onOpenDashboard: () -> Unit,
    onOpenBilling: () -> Unit,
    onUpgradeExistingFreeBusiness: (Long?) -> Unit,
    model: CreateBusinessViewModel = viewModel()
) {
    // Recomposes this dialog whenever the view model emits a new UI state.
    val currentState by model.uiState.collectAsState()

    // Turning off the platform default width lets the Surface span the screen minus its 12dp
    // padding. A back press or outside tap calls onDismiss directly, without telling the model.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The height cap keeps the dialog from stretching past 820dp on tall screens, while
        // shorter content keeps its own height.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .heightIn(max = 820.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            // Binding the state to a local val lets the branches smart-cast it, which the
            // delegated currentState property does not allow.
            when (val uiState = currentState) {
                CreateBusinessUiState.Loading -> {
                    CreateBusinessLoadingState()
                }

                is CreateBusinessUiState.Error -> {
                    // Retry reruns the model's initial load, and canRetry is passed through so the
                    // error screen can decide whether to offer it.
                    CreateBusinessErrorState(
                        message = uiState.message,
                        canRetry = uiState.canRetry,
                        onRetry = model::loadInitial,
                        onClose = onDismiss
                    )
                }

                is CreateBusinessUiState.Editing -> {
                    // The back action is hidden only on START, because no step comes before it.
                    CreateBusinessScaffold(
                        title = "Nieuwe onderneming",
                        currentStep = uiState.currentStep,
                        showBack = uiState.currentStep != CreateBusinessStep.START,
                        onBack = model::goBack,
                        onClose = onDismiss
                    ) {
                        when (uiState.currentStep) {
                            CreateBusinessStep.START -> {
                                CreateBusinessStartScreen(
                                    eligibility = uiState.eligibility,
                                    onStart = model::goNext
                                )
                            }

                            CreateBusinessStep.BUSINESS_INFO -> {
                                CreateBusinessInfoScreen(
                                    form = uiState.form,
                                    onNameChange = model::updateName,
                                    onTypeChange = model::updateType,
                                    onDescriptionChange = model::updateDescription,
                                    onPhoneChange = model::updatePhone,
                                    onWhatsappChange = model::updateWhatsapp,
                                    onEmailChange = model::updateEmail,
                                    onDistrictChange = model::updateDistrict,
                                    onAddressChange = model::updateAddress,
                                    onOpeningHoursChange = model::updateOpeningHours,
                                    onWebsiteOrSocialChange = model::updateWebsiteOrSocial,
                                    onNext = model::goNext
                                )
                            }

                            CreateBusinessStep.PLAN -> {
                                // The upgrade action first updates the model, then passes the
                                // active free business id to the caller. That id is null when
                                // eligibility is null or holds no free business.
                                CreateBusinessPlanScreen(
                                    form = uiState.form,
                                    eligibility = uiState.eligibility,
                                    plans = uiState.plans,
                                    onBillingCycleChange = model::selectBillingCycle,
                                    onPackageChange = model::selectPackage,
                                    onPaidNewBusiness = model::choosePaidForNewBusiness,
                                    onUpgradeExistingFreeBusiness = {
                                        model.openUpgradeExistingFreeBusiness()
                                        onUpgradeExistingFreeBusiness(uiState.eligibility?.activeFreeBusinessId)
                                    },
                                    onContinue = model::goNext,
                                    errorMessage = uiState.errorMessage
                                )
                            }

                            CreateBusinessStep.PREVIEW -> {
                                // Finds the plan whose packageKey equals the selected package. For
                                // example, with "pro" selected and plans keyed "basic" and "pro",
                                // the second plan is chosen. It is null when the plans are empty
                                // or none match.
                                val selectedPlan = uiState.plans.firstOrNull { it.packageKey == uiState.form.selectedPackage }
                                CreateBusinessPreviewScreen(
                                    form = uiState.form,
                                    selectedPlan = selectedPlan,
                                    isSubmitting = uiState.isSubmitting,
                                    errorMessage = uiState.errorMessage,
                                    onAcceptedTermsChange = model::updateAcceptedTerms,
                                    onAcceptedPrivacyChange = model::updateAcceptedPrivacy,
                                    onSubmit = model::submit
                                )
                            }

                            // FINISH draws nothing here; the finish screen is shown from the
                            // Success state instead.
                            CreateBusinessStep.FINISH -> Unit
                        }
                    }
                }

                is CreateBusinessUiState.Success -> {
                    // Keyed on the business id, so the callback runs once per created business
                    // rather than on every recomposition. It runs again only for a new id or when
                    // this branch re-enters composition.
                    LaunchedEffect(uiState.result.businessId) {
                        onBusinessCreated(uiState.result)
                    }

                    // Shown alongside the effect above, so the result is reported whether or not
                    // the user taps any of its actions.
                    CreateBusinessFinishScreen(
                        result = uiState.result,
                        message = uiState.message,
                        onOpenDashboard = onOpenDashboard,
                        onOpenBilling = onOpenBilling,
                        onClose = onDismiss
                    )
                }
            }
        }
    }
}
