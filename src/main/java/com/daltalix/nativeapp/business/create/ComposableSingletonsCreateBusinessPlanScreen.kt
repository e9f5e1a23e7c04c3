/*
 * Supplies the fixed header and forward-button label for the plan-selection step, ready to drop
 * into a lazy list item and a row-scoped button slot.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Composable lambdas without captured state, created once and shared.
object ComposableSingletonsCreateBusinessPlanScreen {
  val headerItem:
      @Composable
      (LazyItemScope.() -> Unit) =
      @Composable {
        Text("Kies pakket", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        // This subtitle tells the user that plan data comes from the server and that the backend,
        // not this screen, decides what is allowed.
        Text(
            "Pakketgegevens komen van DaltaLix. De backend bepaalt uiteindelijk wat mag.",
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
