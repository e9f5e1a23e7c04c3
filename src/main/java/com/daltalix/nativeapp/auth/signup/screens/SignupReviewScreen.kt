/*
 * Renders the review step of the sign-up wizard as one scrolling column. The personal section
 * always shows. The business and plan sections show only for a business sign-up. Each section's
 * change button hands its SignupRoute to onEdit. The screen keeps no state and reports every
 * action through the callbacks. Errors are split into three places: agreement errors under their
 * checkboxes, all other keys in one block above them, and a failed submit's message just above the
 * buttons.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.auth.signup.SignupDraft
import com.daltalix.nativeapp.auth.signup.SignupRoute
import com.daltalix.nativeapp.auth.signup.SignupSubmitState
import com.daltalix.nativeapp.onboarding.consent.ConsentDocumentType
import com.daltalix.nativeapp.plans.PlanPricing

/**
 * The last step before the account is created: what was entered (never the passwords), the
 * business and plan for a business sign-up, the two agreements and submit. Submitting re-checks
 * every step, so the errors of earlier steps are listed here too.
 */
@Composable
fun SignupReviewScreen(
    draft: SignupDraft,
    fieldErrors: Map<String, String>,
    submitState: SignupSubmitState,
    onTermsChange: (Boolean) -> Unit,
    onPrivacyChange: (Boolean) -> Unit,
    onOpenDocument: (ConsentDocumentType) -> Unit,
    onEdit: (SignupRoute) -> Unit,
    onBackClick: () -> Unit,
    onSubmitSignup: () -> Unit,
) {
    // Loading is the only state that locks the buttons. Error and Success leave them enabled, so a
    // failed submit can be sent again.
    val isLoading = submitState is SignupSubmitState.Loading
    val personal = draft.personalAccount
    val business = draft.business
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            if (draft.isBusinessSignup) "Stap 4 van 4" else "Stap 2 van 2",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
        )
        Text("Controleer je gegevens", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // Only name, e-mail and phone are listed. The draft's password fields are never passed to
        // a row.
        ReviewSection("Persoonlijke gegevens", onEdit = { onEdit(SignupRoute.Personal) }) {
            ReviewRow("Naam", personal.fullName)
            ReviewRow("E-mailadres", personal.email)
            ReviewRow("Telefoon", personal.phone)
        }
        if (draft.isBusinessSignup) {
            ReviewSection("Onderneming", onEdit = { onEdit(SignupRoute.Business) }) {
                ReviewRow("Naam", business.name)
                ReviewRow("Categorie", business.category)
                ReviewRow("Beschrijving", business.description)
                // Blank contact channels are dropped before joining. For example, phone P, an
                // empty WhatsApp and e-mail E give "P, E". All three blank give an empty string,
                // which ReviewRow shows as "-".
                ReviewRow("Contact", listOf(business.phone, business.whatsapp, business.email).filter { it.isNotBlank() }.joinToString(", "))
                ReviewRow("District", business.district)
            }
            // The plan section shows the pricing entry for draft.selectedPlan, with its price
            // label for the billing period chosen in the draft.
            val plan = PlanPricing.forTier(draft.selectedPlan)
            ReviewSection("Pakket", onEdit = { onEdit(SignupRoute.Package) }) {
                ReviewRow(plan.name, plan.priceLabel(draft.billingPeriod))
            }
        }
        // Subtracting keys builds a new map without them, and absent keys are ignored. For
        // example, {email, accepted_terms} leaves only the email message for this block, while the
        // terms error goes under its checkbox.
        val stepErrors = fieldErrors - "accepted_terms" - "accepted_privacy"
        // Messages are joined one per line in the map's order, with no field labels added.
        if (stepErrors.isNotEmpty()) SignupErrorText(stepErrors.values.joinToString("\n"))

        // Each agreement reads its own error key, so a missing acceptance shows directly under the
        // box that needs ticking.
        AgreementRow("Ik accepteer de algemene voorwaarden.", draft.acceptedTerms, onTermsChange, fieldErrors["accepted_terms"])
        // Opening a document only reports its type. Ticking the box stays a separate action.
        TextButton(onClick = { onOpenDocument(ConsentDocumentType.TERMS) }) { Text("Algemene voorwaarden lezen") }
        AgreementRow("Ik accepteer het privacybeleid.", draft.acceptedPrivacy, onPrivacyChange, fieldErrors["accepted_privacy"])
        TextButton(onClick = { onOpenDocument(ConsentDocumentType.PRIVACY) }) { Text("Privacybeleid lezen") }

        (submitState as? SignupSubmitState.Error)?.let { SignupErrorText(it.message) }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Going back is locked while Loading, so the user cannot leave the step mid-request.
            OutlinedButton(
                onClick = onBackClick,
                enabled = !isLoading,
                modifier = Modifier.weight(1f),
                content = ComposableSingletons.reviewPreviousLabel,
            )
            // The spinner replaces the label only while Loading. Otherwise the label is shown.
            Button(onClick = onSubmitSignup, enabled = !isLoading, modifier = Modifier.weight(1f)) {
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("Account aanmaken")
                }
            }
        }
    }
}

@Composable
private fun ReviewSection(title: String, onEdit: () -> Unit, rows: @Composable () -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                TextButton(onClick = onEdit, content = ComposableSingletons.changeLabel)
            }
            rows()
        }
    }
}

@Composable
private fun ReviewRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // Blank values, including whitespace only, show as "-", so an empty field still reads as a
        // row.
        Text(value.ifBlank { "-" }, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun AgreementRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, error: String?) {
    Column {
        // The whole row toggles, so the text is as easy to tap as the box.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onCheckedChange is null so that only the row's toggleable handles the tap. One tap
            // flips the value once instead of being handled by both the box and the row.
            Checkbox(checked = checked, onCheckedChange = null)
            Text(text)
        }
        // The agreement's error sits inside the same column, directly under its row.
        error?.let { SignupErrorText(it) }
    }
}
