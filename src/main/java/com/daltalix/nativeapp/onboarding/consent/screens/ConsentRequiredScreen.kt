/*
 * Renders step 2 of the consent flow: three cards that each ask the caller to open one document
 * type, three checkboxes for the required agreements, and a continue button. All state is hoisted
 * to the caller. The screen shows the booleans it is given and forwards user actions through
 * callbacks that carry no value, so the caller must flip its own flags. The caller also decides
 * whether the button is enabled.
 */
package com.daltalix.nativeapp.onboarding.consent.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.onboarding.consent.ConsentDocumentType
import com.daltalix.nativeapp.onboarding.consent.components.ConsentCard
import com.daltalix.nativeapp.onboarding.consent.components.ConsentCheckboxRow
import com.daltalix.nativeapp.onboarding.consent.components.ConsentPrimaryButton
import com.daltalix.nativeapp.onboarding.consent.components.ConsentScaffold

/**
 * canContinue is taken as given rather than derived from the three flags. The caller must keep it
 * consistent: if it passes false, the button stays disabled even with all three boxes checked.
 */
@Composable
fun ConsentRequiredScreen(
    termsAccepted: Boolean,
    privacyAccepted: Boolean,
    necessaryDataAccepted: Boolean,
    canContinue: Boolean,
    onToggleTerms: () -> Unit,
    onTogglePrivacy: () -> Unit,
    onToggleCookiePolicy: () -> Unit,
    onOpenDocument: (ConsentDocumentType) -> Unit,
    onContinue: () -> Unit
) {
    // Step 2 of 4, after the welcome screen; keep these numbers in step with ConsentWelcomeScreen
    // if steps are added or removed.
    ConsentScaffold(currentStep = 2, totalSteps = 4) {
        Text("Akkoord om te starten", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Lees kort waarmee je akkoord gaat.",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // Each card opens only its document through onOpenDocument, and reading it changes no
        // checkbox state here.
        ConsentCard(
            title = "Gebruiksvoorwaarden",
            body = "Hierin staat hoe je Wroko mag gebruiken.",
            actionText = "Lees voorwaarden",
            onAction = { onOpenDocument(ConsentDocumentType.TERMS) }
        )
        ConsentCard(
            title = "Privacybeleid",
            body = "Hierin staat hoe we met je gegevens omgaan.",
            actionText = "Lees privacybeleid",
            onAction = { onOpenDocument(ConsentDocumentType.PRIVACY) }
        )
        // This card is titled as necessary data but opens the COOKIE document, which matches the
        // third checkbox wired to onToggleCookiePolicy.
        ConsentCard(
            title = "Noodzakelijke gegevens",
            body = "Nodig voor login, sessies en beveiliging.",
            actionText = "Lees cookiebeleid",
            onAction = { onOpenDocument(ConsentDocumentType.COOKIE) }
        )

        // The checkbox rows sit in their own Column so they get 8dp spacing between them, apart
        // from whatever spacing the scaffold applies to its content.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ConsentCheckboxRow(
                checked = termsAccepted,
                text = "Ik ga akkoord met de gebruiksvoorwaarden.",
                onCheckedChange = onToggleTerms
            )
            ConsentCheckboxRow(
                checked = privacyAccepted,
                text = "Ik ga akkoord met het privacybeleid.",
                onCheckedChange = onTogglePrivacy
            )
            // The necessaryDataAccepted flag is toggled through onToggleCookiePolicy, so the
            // caller must map that callback onto the same state it passes back as
            // necessaryDataAccepted.
            ConsentCheckboxRow(
                checked = necessaryDataAccepted,
                text = "Ik begrijp dat noodzakelijke gegevens nodig zijn voor login en beveiliging.",
                onCheckedChange = onToggleCookiePolicy
            )
        }

        // onContinue is forwarded without any check, so validation of the three agreements rests
        // with the caller via canContinue.
        ConsentPrimaryButton(
            text = "Akkoord en doorgaan",
            enabled = canContinue,
            onClick = onContinue
        )
    }
}
