/*
 * Draws a full-width, rounded, light-green info banner telling the user, in Dutch, that several
 * businesses are involved and that each follows up its own order. The caller's modifier comes
 * first in the chain, so its settings apply before the fixed width, background and padding.
 */
package com.daltalix.nativeapp.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun MultiBusinessNotice(
    modifier: Modifier = Modifier,
) {
    // Padding comes after the background, so it insets the content inside the tinted shape, and
    // spacedBy puts 10 dp between the icon and the text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFEAF6F3), RoundedCornerShape(8.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is decorative, so a null contentDescription lets accessibility services skip it
        // while the title carries the meaning.
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            tint = Color(0xFF0D8A6B),
        )
        // With the row's Top alignment, the icon lines up with the title's first line rather than
        // the centre of both texts.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = "Meerdere ondernemers",
                color = Color(0xFF0D8A6B),
                style = MaterialTheme.typography.labelLarge,
            )
            // The background is a fixed light tint, so the body text is a fixed dark grey that stays
            // readable in the dark themes too.
            Text(
                text = "Elke ondernemer volgt zijn eigen bestelling op.",
                color = Color(0xFF3C4A47),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
