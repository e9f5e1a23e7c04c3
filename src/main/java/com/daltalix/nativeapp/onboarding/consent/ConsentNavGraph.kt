/*
 * Chooses the consent onboarding screen to draw from the view model's ConsentUiState and two
 * pieces of local navigation state. An open legal document covers the whole graph. Otherwise the
 * state picks the loading, required, optional, done or error content. User actions go straight to
 * ConsentViewModel methods, and the new uiState they lead to recomposes this function. Only the
 * welcome-to-required step and opening or closing a document are handled here.
 */
package com.daltalix.nativeapp.onboarding.consent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.onboarding.consent.components.ConsentLoadingScreen
import com.daltalix.nativeapp.onboarding.consent.components.ConsentPrimaryButton
import com.daltalix.nativeapp.onboarding.consent.screens.ConsentDoneScreen
import com.daltalix.nativeapp.onboarding.consent.screens.ConsentOptionalScreen
import com.daltalix.nativeapp.onboarding.consent.screens.ConsentRequiredScreen
import com.daltalix.nativeapp.onboarding.consent.screens.ConsentWelcomeScreen
import com.daltalix.nativeapp.onboarding.consent.screens.LegalDocumentScreen

@Composable
fun ConsentNavGraph(
    uiState: ConsentUiState,
    viewModel: ConsentViewModel
) {
    // rememberSaveable keeps the route across configuration changes, so a rotated device stays on
    // the required step instead of falling back to Welcome.
    var currentRoute by rememberSaveable { mutableStateOf(ConsentRoute.Welcome) }
    // Plain remember, so an open document is dropped on configuration change and the user sees the
    // screen underneath again.
    var currentDocument by remember { mutableStateOf<ConsentDocumentType?>(null) }

    // Checked before uiState, so a document covers every state, including Loading and Error; the
    // return below skips the when entirely.
    if (currentDocument != null) {
        LegalDocumentScreen(
            documentType = currentDocument!!,
            onBack = { currentDocument = null }
        )
        return
    }

    when (uiState) {
        ConsentUiState.Loading -> {
            ConsentLoadingScreen()
        }

        is ConsentUiState.Required -> {
            // The route is read only in the Required state and is never reset, so re-entering
            // Required after Welcome goes straight to the checkboxes.
            when (currentRoute) {
                ConsentRoute.Welcome -> ConsentWelcomeScreen(
                    onNext = {
                        currentRoute = ConsentRoute.Required
                    }
                )

                // The checkbox values and canContinue come from uiState, not local state, so a
                // toggle appears only once the view model publishes an updated Required state.
                ConsentRoute.Required -> ConsentRequiredScreen(
                    termsAccepted = uiState.acceptedTerms,
                    privacyAccepted = uiState.acceptedPrivacy,
                    necessaryDataAccepted = uiState.acceptedCookiePolicy,
                    canContinue = uiState.canContinue,
                    onToggleTerms = viewModel::toggleTerms,
                    onTogglePrivacy = viewModel::togglePrivacy,
                    onToggleCookiePolicy = viewModel::toggleCookiePolicy,
                    onOpenDocument = { currentDocument = it },
                    onContinue = viewModel::completeRequiredConsent
                )
            }
        }

        is ConsentUiState.Optional -> {
            // Allow and skip are separate view model calls, so the optional choice is not decided
            // by the checkbox value alone.
            ConsentOptionalScreen(
                wantsOptionalAnalytics = uiState.optionalAnalyticsConsent,
                onToggleOptionalAnalytics = viewModel::toggleOptionalAnalytics,
                onAllow = viewModel::completeOptionalConsent,
                onSkip = viewModel::skipOptionalConsent
            )
        }

        ConsentUiState.Completed -> {
            ConsentDoneScreen(
                onStartApp = viewModel::finishConsentFlow
            )
        }

        is ConsentUiState.Error -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Akkoord niet opgeslagen",
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        text = uiState.message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Retry calls checkConsent rather than the save action that failed;
                    // currentRoute is kept, so a resulting Required state resumes at the step the
                    // user had reached.
                    ConsentPrimaryButton(
                        text = "Opnieuw proberen",
                        onClick = viewModel::checkConsent
                    )
                }
            }
        }
    }
}
