/*
 * Shows and edits the profile of one business. It loads the profile through
 * BusinessProfileViewModel whenever businessId changes, then draws a spinner, an error with a
 * retry button, or the full profile, depending on the collected UI state. BusinessProfileScreen
 * owns every side effect: the image picker, back handling, snackbar messages and opening the
 * preview URL. It passes view-model method references down to BusinessProfileContent, which only
 * draws what the Success state holds. Back navigation is gated by viewModel.requestLeave, so
 * leaving while editing can go through the unsaved-changes dialog instead.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AssistChip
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessPhotoBlock
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessProfileEditableField
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessProfileReadOnlyRow
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessProfileSaveBar
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessProfileSection
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessProfilePreviewButton
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessProfileUnsavedChangesDialog
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessSubscriptionInfo
import com.daltalix.nativeapp.dashboard.businessprofile.components.BusinessVerificationInfo

@Composable
fun BusinessProfileScreen(
    businessId: Long,
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    onRequestDeletion: (Long) -> Unit,
    viewModel: BusinessProfileViewModel = viewModel()
) {
    // Each new uiState emission recomposes the screen, and every branch below reads this single
    // value.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.uploadPhoto(uri)
    }

    // The effect is keyed on businessId, so the profile loads once per id rather than on every
    // recomposition. A different id cancels this effect and loads again.
    LaunchedEffect(businessId) {
        viewModel.loadProfile(businessId)
    }

    // When requestLeave returns false, onBack is not called here. Leaving then happens only
    // through the unsaved-changes dialog below, which calls onBack itself.
    val requestBack = {
        if (viewModel.requestLeave()) {
            onBack()
        }
    }

    // The system back gesture and the header back button share this same gate.
    BackHandler(onBack = requestBack)

    // The effect restarts on every uiState change. successMessage wins over errorMessage, so at
    // most one message is shown per pass. showSnackbar suspends until the snackbar closes, so
    // clearMessage runs only afterwards. If uiState changes first, this run is cancelled before
    // clearMessage, and the next run shows the message again if it is still set.
    LaunchedEffect(uiState) {
        // Loading and Error carry no message, so the effect ends at once for them.
        val success = uiState as? BusinessProfileUiState.Success ?: return@LaunchedEffect
        val message = success.successMessage ?: success.errorMessage
        if (message.isNullOrBlank()) return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.clearMessage()
        // onSaved fires only on an exact match with this text, and only after the snackbar has
        // closed and the message was cleared. Any other success text only shows the snackbar.
        if (success.successMessage == "Profiel opgeslagen.") {
            onSaved()
        }
    }

    // The Box lets the snackbar host overlay whichever state content is drawn.
    Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        when (val state = uiState) {
            BusinessProfileUiState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            is BusinessProfileUiState.Error -> {
                // The Error layout is a title, the message in the error colour, and a row with
                // back and reload actions.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(18.dp, 18.dp, 18.dp, 96.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item(content = ComposableSingletonsBusinessProfileScreen.titleItem)
                    item { Text(state.message, color = MaterialTheme.colorScheme.error) }
                    // The back button here calls onBack directly, without requestLeave. Reload
                    // calls loadProfile again with the same businessId.
                    item { Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { TextButton(onClick = onBack, content = ComposableSingletonsBusinessProfileScreen.backButtonText); Button(onClick = { viewModel.loadProfile(businessId) }, content = ComposableSingletonsBusinessProfileScreen.reloadButtonText) } }
                }
            }
            is BusinessProfileUiState.Success -> {
                // The header back action goes through requestBack. onPreview calls openPreview on
                // the view model before it hands the URL to an ACTION_VIEW intent.
                BusinessProfileContent(
                    success = state,
                    onBack = requestBack,
                    onEnterEditMode = viewModel::enterEditMode,
                    onCancelEditMode = viewModel::cancelEditMode,
                    onSave = viewModel::save,
                    onPickPhoto = { imagePicker.launch("image/*") },
                    onPreview = { url ->
                        viewModel.openPreview()
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    },
                    onNaamChange = viewModel::updateNaam,
                    onTypeChange = viewModel::updateType,
                    onAdresChange = viewModel::updateAdres,
                    onTelefoonnummerChange = viewModel::updateTelefoonnummer,
                    onEmailChange = viewModel::updateEmail,
                    onWebsiteChange = viewModel::updateWebsite,
                    onOpeningstijdenChange = viewModel::updateOpeningstijden,
                    onBeschrijvingChange = viewModel::updateBeschrijving,
                    onDelete = { onRequestDeletion(businessId) }
                )
                // The dialog is drawn over the content in the same Box. Keeping editing only
                // dismisses it. Leaving calls confirmLeaveWithoutSaving and then onBack directly,
                // without asking requestLeave again.
                if (state.showUnsavedChangesDialog) {
                    BusinessProfileUnsavedChangesDialog(
                        onKeepEditing = viewModel::dismissUnsavedChangesDialog,
                        onLeaveWithoutSaving = {
                            viewModel.confirmLeaveWithoutSaving()
                            onBack()
                        }
                    )
                }
            }
        }

        // The host is declared after the state content, so it is drawn on top and pinned to the
        // bottom centre.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        )
    }
}

/**
 * Draws a Success state without holding any state of its own. Every edit leaves through a
 * callback, and each editable section switches between input fields and read-only rows on
 * isEditing.
 */
@Composable
private fun BusinessProfileContent(
    success: BusinessProfileUiState.Success,
    onBack: () -> Unit,
    onEnterEditMode: () -> Unit,
    onCancelEditMode: () -> Unit,
    onSave: () -> Unit,
    onPickPhoto: () -> Unit,
    onPreview: (String) -> Unit,
    onNaamChange: (String) -> Unit,
    onTypeChange: (String) -> Unit,
    onAdresChange: (String) -> Unit,
    onTelefoonnummerChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onWebsiteChange: (String) -> Unit,
    onOpeningstijdenChange: (String) -> Unit,
    onBeschrijvingChange: (String) -> Unit,
    onDelete: () -> Unit
) {
    val form = success.form
    val editing = success.isEditing
    // fieldErrors is looked up by field key. Only "naam", "type", "email" and "website" are read,
    // and a missing key yields null, so that field shows no error.
    val fieldErrors = form.fieldErrors

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(18.dp, 18.dp, 18.dp, 112.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Bedrijfsprofiel",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                TextButton(onClick = onBack, content = ComposableSingletonsBusinessProfileScreen.detailBackButtonText)
            }
        }
        item {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The empty onClick makes these chips display-only. ifBlank falls back to a
                // generic label when a label is empty or whitespace; for example, a planLabel of
                // "" shows "Pakket".
                AssistChip(onClick = {}, label = { Text(form.planLabel.ifBlank { "Pakket" }) })
                AssistChip(onClick = {}, label = { Text(form.verificationStatusLabel.ifBlank { "Verificatie" }) })
            }
        }
        item {
            // The save bar gets the edit and saving flags. Its enter, cancel and save actions go
            // straight to the view model.
            BusinessProfileSaveBar(
                editing = editing,
                isSaving = success.isSaving,
                onEnterEditMode = onEnterEditMode,
                onCancelEditMode = onCancelEditMode,
                onSave = onSave
            )
        }

        item {
            BusinessProfileSection("Identiteit") {
                if (editing) {
                    // The asterisk marks the required fields. These two, plus email and website,
                    // are the only fields given an error text.
                    BusinessProfileEditableField("Bedrijfsnaam *", form.naam, onNaamChange, error = fieldErrors["naam"])
                    BusinessProfileEditableField("Type *", form.type, onTypeChange, error = fieldErrors["type"])
                } else {
                    BusinessProfileReadOnlyRow("Bedrijfsnaam", form.naam)
                    BusinessProfileReadOnlyRow("Type", form.type)
                }
            }
        }

        item {
            BusinessProfileSection("Bedrijfsfoto") {
                BusinessPhotoBlock(
                    fotoUrl = form.fotoUrl,
                    canUpload = editing && form.canUploadBusinessPhoto,
                    isUploading = success.isUploadingPhoto,
                    onPickPhoto = onPickPhoto,
                    starterMediaMessage = form.starterMediaMessage
                )
            }
        }

        item {
            BusinessProfileSection("Contact") {
                if (editing) {
                    // Adres and telefoonnummer are passed no error, so no validation text can
                    // appear under them.
                    BusinessProfileEditableField("Adres", form.adres, onAdresChange)
                    BusinessProfileEditableField("Telefoonnummer", form.telefoonnummer, onTelefoonnummerChange)
                    BusinessProfileEditableField("Email", form.email, onEmailChange, error = fieldErrors["email"])
                    BusinessProfileEditableField("Website", form.website, onWebsiteChange, error = fieldErrors["website"])
                } else {
                    BusinessProfileReadOnlyRow("Adres", form.adres)
                    BusinessProfileReadOnlyRow("Telefoon", form.telefoonnummer)
                    BusinessProfileReadOnlyRow("Email", form.email)
                    BusinessProfileReadOnlyRow("Website", form.website)
                }
            }
        }

        item {
            BusinessProfileSection("Profiel") {
                if (editing) {
                    BusinessProfileEditableField("Openingstijden", form.openingstijden, onOpeningstijdenChange)
                    // Beschrijving is the only multi-line input.
                    BusinessProfileEditableField("Beschrijving", form.beschrijving, onBeschrijvingChange, singleLine = false)
                } else {
                    BusinessProfileReadOnlyRow("Openingstijden", form.openingstijden)
                    BusinessProfileReadOnlyRow("Beschrijving", form.beschrijving)
                }
            }
        }

        item {
            BusinessProfileSection("Abonnement") {
                // Each value prefers the readable label and falls back to the raw field when the
                // label is blank. For example, subscriptionStatusLabel "" with subscriptionStatus
                // "active" shows "active".
                BusinessSubscriptionInfo(
                    planTier = form.planLabel.ifBlank { form.planTier },
                    subscriptionStatus = form.subscriptionStatusLabel.ifBlank { form.subscriptionStatus },
                    billingCycle = form.billingCycleLabel.ifBlank { form.billingCycle }
                )
            }
        }

        item {
            BusinessProfileSection("Verificatie") {
                BusinessVerificationInfo(
                    status = form.verificationStatusLabel.ifBlank { form.verificationStatus },
                    requestedAt = form.verificationRequestedAt,
                    reviewedAt = form.verificationReviewedAt,
                    latestDocument = form.latestDocumentLabel,
                    reviewNote = form.verificationReviewNote
                )
            }
        }

        // The section is added only when at least one message is non-blank. Inside it, each row is
        // drawn whenever its message is non-null, so a blank message still gets a row once the
        // other message has opened the section.
        if (!form.professionalActivationMessage.isNullOrBlank() || !form.starterMediaMessage.isNullOrBlank()) {
            item {
                BusinessProfileSection("Extra meldingen") {
                    form.professionalActivationMessage?.let { BusinessProfileReadOnlyRow("Professional activatie", it) }
                    form.starterMediaMessage?.let { BusinessProfileReadOnlyRow("Starter-media", it) }
                }
            }
        }

        // The preview section exists only for a non-blank previewUrl. After this check, previewUrl
        // can be passed on as non-null.
        if (!form.previewUrl.isNullOrBlank()) {
            item {
                BusinessProfileSection("Klantweergave") {
                    Text(
                        "Voorbeeldweergave. Boeken en bestellen blijven in preview-modus uitgeschakeld waar de website dit ondersteunt.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    BusinessProfilePreviewButton(form.previewUrl, onPreview)
                }
            }
        }

        item {
            // Pressing the button calls onDelete, which the screen maps to
            // onRequestDeletion(businessId). No confirmation is asked in this file before that
            // call.
            BusinessProfileSection("Gevarenzone") {
                Text(
                    "Verwijdering start met 30 dagen bevriezing.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Button(onClick = onDelete, content = ComposableSingletonsBusinessProfileScreen.requestDeletionButtonText)
            }
        }
    }
}
