package com.daltalix.nativeapp.dashboard.businessdelete

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The warning and the list of consequences the delete screen shows before the confirmation fields.
 */
@Composable
internal fun BusinessDeleteWarningCard() {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Let op", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("Verwijdering start met 30 dagen bevriezing.")
        }
    }
}

@Composable
internal fun BusinessDeleteBulletPoints() {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("• Tijdens de bevriezing is de onderneming niet actief.")
        Text("• Binnen 30 dagen kun je de verwijdering nog annuleren.")
        Text("• Daarna wordt de onderneming definitief verwijderd.")
    }
}
