package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.business.create.components.BillingCycleToggle
import com.daltalix.nativeapp.business.create.components.BusinessLimitWarningCard
import com.daltalix.nativeapp.business.create.components.PlanChoiceCard

/**
 * The plan step: the warning when no free business may be added, the billing cycle, one card per
 * plan of the catalog (or the fallback plans) and the step's errors. errorMessage is the model's
 * message for this step, such as a blocked package or the upgrade hint.
 */
@Composable
fun CreateBusinessPlanScreen(
    form: CreateBusinessFormState,
    eligibility: CreateBusinessEligibility?,
    plans: List<BusinessPlanOption>,
    onBillingCycleChange: (String) -> Unit,
    onPackageChange: (String) -> Unit,
    onPaidNewBusiness: () -> Unit,
    onUpgradeExistingFreeBusiness: () -> Unit,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
) {
    val packageError = form.fieldErrors["selected_package"]
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item(content = ComposableSingletonsCreateBusinessPlanScreen.headerItem)
        item {
            BusinessLimitWarningCard(
                eligibility = eligibility,
                onChoosePaid = onPaidNewBusiness,
                onUpgradeExisting = onUpgradeExistingFreeBusiness
            )
        }
        item { BillingCycleToggle(form.billingCycle, onBillingCycleChange) }
        form.fieldErrors["billing_cycle"]?.let { error -> item { ErrorText(error) } }
        items(plans, key = { it.packageKey }) { plan ->
            PlanChoiceCard(
                plan = plan,
                isSelected = plan.packageKey == form.selectedPackage,
                billingCycle = form.billingCycle,
                onClick = { onPackageChange(plan.packageKey) }
            )
        }
        packageError?.let { error -> item { ErrorText(error) } }
        // A blocked package sets the same text as field error and message; it is shown once.
        errorMessage?.takeIf { it != packageError }?.let { message -> item { ErrorText(message) } }
        item {
            Button(
                onClick = onContinue,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsCreateBusinessPlanScreen.nextButtonLabel
            )
        }
    }
}

@Composable
internal fun ErrorText(text: String) {
    Text(text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
}
