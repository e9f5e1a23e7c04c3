package com.daltalix.nativeapp.dashboard.businessprofile.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * The photo, subscription, verification and preview parts of the business profile screen.
 */
@Composable
fun BusinessPhotoBlock(
    fotoUrl: String?,
    canUpload: Boolean,
    isUploading: Boolean,
    onPickPhoto: () -> Unit,
    starterMediaMessage: String?,
) {
    if (fotoUrl != null) {
        AsyncImage(
            model = fotoUrl,
            contentDescription = "Bedrijfsfoto",
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(10.dp)),
        )
    } else {
        Text("Nog geen bedrijfsfoto.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    if (canUpload) {
        OutlinedButton(onClick = onPickPhoto, enabled = !isUploading, modifier = Modifier.fillMaxWidth()) {
            Text(if (isUploading) "Uploaden..." else "Foto kiezen")
        }
    } else {
        // Explains why no upload is offered, e.g. on the Starter plan.
        starterMediaMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
fun BusinessSubscriptionInfo(planTier: String, subscriptionStatus: String, billingCycle: String) {
    BusinessProfileReadOnlyRow("Pakket", planTier)
    BusinessProfileReadOnlyRow("Status", subscriptionStatus)
    BusinessProfileReadOnlyRow("Facturatie", billingCycle)
}

@Composable
fun BusinessVerificationInfo(
    status: String,
    requestedAt: String?,
    reviewedAt: String?,
    latestDocument: String?,
    reviewNote: String?,
) {
    BusinessProfileReadOnlyRow("Status", status)
    requestedAt?.let { BusinessProfileReadOnlyRow("Aangevraagd", it) }
    reviewedAt?.let { BusinessProfileReadOnlyRow("Beoordeeld", it) }
    latestDocument?.let { BusinessProfileReadOnlyRow("Laatste document", it) }
    reviewNote?.let { BusinessProfileReadOnlyRow("Opmerking", it) }
}

@Composable
fun BusinessProfilePreviewButton(previewUrl: String, onPreview: (String) -> Unit) {
    OutlinedButton(onClick = { onPreview(previewUrl) }, modifier = Modifier.fillMaxWidth()) {
        Text("Bekijk als klant")
    }
}
