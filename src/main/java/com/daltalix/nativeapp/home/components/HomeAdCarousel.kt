package com.daltalix.nativeapp.home.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The text uses onSecondaryContainer, so it is meant to sit on a secondaryContainer background.
 */
internal val sponsoredBadgeLabel: @Composable () -> Unit = {
    Text(
        text = "Gesponsord",
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
    )
}

/**
 * The text is fixed white whatever the theme, so it stays readable only over a dark backdrop.
 */
internal val sponsoredOverlayLabel: @Composable () -> Unit = {
    Text(
        text = "Gesponsord",
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
    )
}
