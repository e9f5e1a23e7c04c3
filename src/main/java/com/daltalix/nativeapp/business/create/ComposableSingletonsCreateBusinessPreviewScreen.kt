/*
 * Supplies the header for the review step of business creation, a bold headline over a muted
 * one-line prompt, packaged as a lazy list item; this object holds no button label.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Composable lambdas without captured state, created once and shared.
object ComposableSingletonsCreateBusinessPreviewScreen {
  val headerItem:
      @Composable
      (LazyItemScope.() -> Unit) =
      @Composable {
        Text(
            "Controleer",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall)
        Text(
            "Controleer of alles klopt.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
      }
}
