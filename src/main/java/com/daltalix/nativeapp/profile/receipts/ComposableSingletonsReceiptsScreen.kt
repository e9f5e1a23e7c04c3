/*
 * Supplies fixed composable lambdas for the receipts screen: three single-text button labels for a
 * RowScope, and an empty-state card body for a ColumnScope. The card body is a padded column of an
 * icon, a heading and an explanation, spaced 10 dp apart. Each lambda is held in an object field,
 * so it is built once and the same instance is handed to every caller. Theme colours and
 * typography are read when a lambda runs, so they follow whichever MaterialTheme surrounds the
 * caller.
 */
package com.daltalix.nativeapp.profile.receipts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Static composable lambdas used by the receipts screen.
internal object ComposableSingletonsReceiptsScreen {

    // Label of the retry button.
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Opnieuw proberen")
    }

    // Content of the card shown when there are no receipts.
    internal val emptyStateContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A null contentDescription makes accessibility services skip the icon, so the two
            // texts below carry its meaning.
            Icon(
                Icons.Outlined.ReceiptLong,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            // SemiBold overrides the weight that titleMedium would set, so the heading stands out
            // from the body text.
            Text(
                "Je hebt nog geen bonnen.",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            // onSurfaceVariant gives this line lower emphasis than the heading, which keeps the
            // theme's default text colour.
            Text(
                "Wanneer je later een aankoop, betaling of transactie doet, vind je je bonnen hier terug.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    // Label of the view button.
    internal val viewButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Bekijken")
    }

    // Label of the download button.
    internal val downloadButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Downloaden")
    }
}
