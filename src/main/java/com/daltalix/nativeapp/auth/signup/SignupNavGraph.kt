/*
 * Shows the multi-step signup flow inside a full-width dialog and maps SignupViewModel's state
 * onto one screen per route. Each step's field callbacks go straight to model update methods, and
 * its Back and Continue actions call goTo or a continueFrom method, so the model decides
 * validation, field errors and the next route. A legal document chosen on the review step overlays
 * the flow through local state, and the finish step hands a successful submit result to the
 * caller.
 */
package com.daltalix.nativeapp.auth.signup

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltalix.nativeapp.auth.signup.screens.BusinessInfoStepScreen
import com.daltalix.nativeapp.auth.signup.screens.PersonalAccountStepScreen
import com.daltalix.nativeapp.auth.signup.screens.PlanSelectionStepScreen
import com.daltalix.nativeapp.auth.signup.screens.SignupFinishScreen
import com.daltalix.nativeapp.auth.signup.screens.SignupReviewScreen
import com.daltalix.nativeapp.auth.signup.screens.SignupTypeScreen
import com.daltalix.nativeapp.onboarding.consent.ConsentDocumentType
import com.daltalix.nativeapp.onboarding.consent.screens.LegalDocumentScreen

@Composable
fun SignupNavGraph(
    onDismiss: () -> Unit,
    onLoginClick: () -> Unit,
    onSignupFinished: (SignupSubmitState.Success) -> Unit,
    onNavigateHome: () -> Unit,
    model: SignupViewModel = viewModel(),
) {
    // Because state is a delegated property, the click lambdas below read the latest value when
    // they run, not the value from when they were composed.
    val state by model.uiState.collectAsState()
    // Held only in this composable, so the view model's route never changes while a document is
    // open; remember does not restore it after the activity is recreated.
    var consentDocument by remember { mutableStateOf<ConsentDocumentType?>(null) }

    // Turning off the platform default width lets the Surface span the window, less its 16dp
    // padding on each side.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Padding comes before heightIn, so the 760dp cap applies inside the padding and the
        // dialog can be up to 792dp tall.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .heightIn(max = 760.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
        ) {
            // The document replaces the whole step, and onBack clears it to show the unchanged
            // route again. The !! is needed because a delegated local var cannot be smart-cast
            // after the null check.
            if (consentDocument != null) {
                LegalDocumentScreen(
                    documentType = consentDocument!!,
                    onBack = { consentDocument = null },
                )
                // This leaves only the Surface content lambda, so the route screen is skipped
                // while a document is shown.
                return@Surface
            }

            when (state.route) {
                // Choosing a type only records it in the model, and the model chooses the route
                // that follows.
                SignupRoute.Type -> SignupTypeScreen(
                    onCustomerClick = { model.selectSignupType(SignupType.Customer) },
                    onBusinessClick = { model.selectSignupType(SignupType.Business) },
                    onLoginClick = onLoginClick,
                )

                // Continue does not move here; continueFromPersonal decides whether to advance or
                // fill fieldErrors for this screen.
                SignupRoute.Personal -> PersonalAccountStepScreen(
                    personalAccount = state.draft.personalAccount,
                    isBusinessSignup = state.draft.isBusinessSignup,
                    fieldErrors = state.fieldErrors,
                    onNameChange = model::updateFullName,
                    onEmailChange = model::updateEmail,
                    onPhoneChange = model::updatePhone,
                    onPasswordChange = model::updatePassword,
                    onPasswordConfirmationChange = model::updatePasswordConfirmation,
                    onBackClick = { model.goTo(SignupRoute.Type) },
                    onContinueClick = { model.continueFromPersonal() },
                )

                // Back always returns to Personal, since the business step follows the personal
                // step.
                SignupRoute.Business -> BusinessInfoStepScreen(
                    business = state.draft.business,
                    fieldErrors = state.fieldErrors,
                    onBusinessNameChange = model::updateBusinessName,
                    onCategoryChange = model::updateBusinessCategory,
                    onDescriptionChange = model::updateBusinessDescription,
                    onPhoneChange = model::updateBusinessPhone,
                    onWhatsappPhoneChange = model::updateBusinessWhatsapp,
                    onEmailChange = model::updateBusinessEmail,
                    onDistrictCityChange = model::updateBusinessDistrict,
                    onAddressDetailsChange = model::updateBusinessAddress,
                    onOpeningHoursChange = model::updateBusinessOpeningHours,
                    onWebsiteChange = model::updateBusinessWebsite,
                    onBackClick = { model.goTo(SignupRoute.Personal) },
                    onContinueClick = { model.continueFromBusiness() },
                )

                // Back always returns to Business, the step before plan selection.
                SignupRoute.Package -> PlanSelectionStepScreen(
                    selectedTier = state.draft.selectedPlan,
                    billingPeriod = state.draft.billingPeriod,
                    fieldErrors = state.fieldErrors,
                    onBillingPeriodChange = model::updateBillingPeriod,
                    onPlanTierChange = model::updateSelectedPlanTier,
                    onBackClick = { model.goTo(SignupRoute.Business) },
                    onContinueClick = { model.continueFromPackage() },
                )

                // Back goes to Package for a business signup and to Personal otherwise.
                SignupRoute.Review -> SignupReviewScreen(
                    draft = state.draft,
                    fieldErrors = state.fieldErrors,
                    submitState = state.submitState,
                    onTermsChange = model::updateAcceptedTerms,
                    onPrivacyChange = model::updateAcceptedPrivacy,
                    onOpenDocument = { consentDocument = it },
                    onEdit = model::editFromReview,
                    onBackClick = { model.goTo(if (state.draft.isBusinessSignup) SignupRoute.Package else SignupRoute.Personal) },
                    onSubmitSignup = model::submitSignup,
                )

                // Both finish actions forward the result only when submitState is Success; for any
                // other state, onTryAccountNow does nothing, while onNavigateHome still calls the
                // caller's home callback.
                SignupRoute.Finish -> SignupFinishScreen(
                    submitState = state.submitState,
                    onTryAccountNow = { (state.submitState as? SignupSubmitState.Success)?.let(onSignupFinished) },
                    onNavigateHome = {
                        (state.submitState as? SignupSubmitState.Success)?.let(onSignupFinished)
                        onNavigateHome()
                    },
                )
            }
        }
    }
}
