/*
 * Renders the preview step of the create-business flow as a lazy list: header, summary,
 * earlier-step errors, two agreement rows, an optional general error and the submit button. It
 * reads CreateBusinessFormState and reports checkbox changes and submit through callbacks.
 * isSubmitting locks the button and swaps its label for a spinner.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.business.create.components.CreateBusinessSummaryCard

/**
 * The last step before submitting: the summary, the two agreements and the submit button. Submit
 * re-checks every step, so the earlier steps' errors are listed here as well.
 */
@Composable
fun CreateBusinessPreviewScreen(
    form: CreateBusinessFormState,
    selectedPlan: BusinessPlanOption?,
    isSubmitting: Boolean,
    errorMessage: String?,
    onAcceptedTermsChange: (Boolean) -> Unit,
    onAcceptedPrivacyChange: (Boolean) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is the same split as in the sign-up review. For example, fieldErrors with a
    // business-name key and accepted_privacy puts the first in the block above and the second
    // under its checkbox.
    val earlierErrors = form.fieldErrors - "accepted_terms" - "accepted_privacy"
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The header is a shared lambda value, so the item reuses the same content on every
        // recomposition.
        item(content = ComposableSingletonsCreateBusinessPreviewScreen.headerItem)
        // selectedPlan may be null, and the summary card receives it unchanged.
        item { CreateBusinessSummaryCard(form, selectedPlan) }
        // The error item is added only when there is something to show, so an empty row never
        // takes up list spacing.
        if (earlierErrors.isNotEmpty()) {
            item { ErrorText(earlierErrors.values.joinToString("\n")) }
        }
        item {
            // Each agreement shows its own error under it, read from the keys that were taken out
            // of earlierErrors.
            AgreementRow(
                text = "Ik ga akkoord met de algemene voorwaarden.",
                checked = form.acceptedTerms,
                onCheckedChange = onAcceptedTermsChange,
                error = form.fieldErrors["accepted_terms"]
            )
        }
        item {
            AgreementRow(
                text = "Ik ga akkoord met het privacybeleid.",
                checked = form.acceptedPrivacy,
                onCheckedChange = onAcceptedPrivacyChange,
                error = form.fieldErrors["accepted_privacy"]
            )
        }
        // errorMessage comes separately from fieldErrors and sits just above the button, below
        // every field-level message.
        errorMessage?.let { message -> item { ErrorText(message) } }
        item {
            // Only isSubmitting disables submit. Unticked agreements are left for the submit check
            // to report as errors.
            Button(
                onClick = onSubmit,
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth()
            ) {
                // While submitting, an 18.dp spinner takes the place of the label inside the same
                // button.
                if (isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("Onderneming aanmaken")
                }
            }
        }
    }
}

@Composable
private fun AgreementRow(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    error: String?,
) {
    Column {
        // The whole row toggles, so the text is as easy to tap as the box.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onCheckedChange is null so that only the row's toggleable handles the tap. One tap
            // flips the value once instead of being handled by both the box and the row.
            Checkbox(checked = checked, onCheckedChange = null)
            Text(text)
        }
        // ErrorText is the shared error style declared beside CreateBusinessPlanScreen in this
        // package.
        error?.let { ErrorText(it) }
    }
}
