/*
 * Supplies the fixed header and forward-button label for the business-details step, as lambdas
 * that can go straight into a lazy list item and a row-scoped button slot.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Composable lambdas without captured state, created once and shared.
object ComposableSingletonsCreateBusinessInfoScreen {
  val headerItem:
      @Composable
      (LazyItemScope.() -> Unit) =
      @Composable {
        Text(
            "Bedrijfsgegevens",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall)
        // The subtitle uses onSurfaceVariant so it reads as secondary to the bold headline above
        // it.
        Text(
            "Vul de basis in waarmee klanten je onderneming herkennen en bereiken.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
      }

  val nextButtonLabel:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        Text("Verder")
      }
}
