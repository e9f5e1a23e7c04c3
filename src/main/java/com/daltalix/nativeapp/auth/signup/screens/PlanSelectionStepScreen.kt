/*
 * Renders the third step of a business sign-up by wrapping the shared plan section in the step
 * frame. It reports tier and billing-period changes back to the caller.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.runtime.Composable
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.ui.PlanSelectionSection

/** The plan step of a business sign-up, on the app's shared plan cards. */
@Composable
fun PlanSelectionStepScreen(
    selectedTier: String,
    billingPeriod: BillingPeriod,
    fieldErrors: Map<String, String>,
    onBillingPeriodChange: (BillingPeriod) -> Unit,
    onPlanTierChange: (String) -> Unit,
    onBackClick: () -> Unit,
    onContinueClick: () -> Unit,
) {
    // title is null, so SignupStepLayout skips the heading and the plan cards follow the step
    // label directly.
    SignupStepLayout(
        stepLabel = "Stap 3 van 4",
        title = null,
        onBackClick = onBackClick,
        onContinueClick = onContinueClick,
    ) {
        // The section reports a whole plan on selection, but only its tier string is passed on to
        // the caller.
        PlanSelectionSection(
            selectedTier = selectedTier,
            selectedBillingPeriod = billingPeriod,
            onBillingPeriodSelected = onBillingPeriodChange,
            onPlanSelected = { onPlanTierChange(it.tier) },
        )
        // Both errors sit under the whole section, since plan and period are chosen inside it
        // rather than in separate fields.
        fieldErrors["selected_plan"]?.let { SignupErrorText(it) }
        fieldErrors["billing_period"]?.let { SignupErrorText(it) }
    }
}
