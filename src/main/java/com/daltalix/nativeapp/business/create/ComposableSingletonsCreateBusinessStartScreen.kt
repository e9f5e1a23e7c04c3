/*
 * Builds the fixed content of the first business-creation screen: an intro block with a storefront
 * icon and title, a notice card and the start button label. The notice is split in two, because
 * noticeItem wraps an ElevatedCard whose content slot takes noticeCardContent, which is why that
 * lambda is typed as ColumnScope rather than LazyItemScope. None of the lambdas capture state, so
 * a screen can pass them straight to list items and a button.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Composable lambdas without captured state, created once and shared.
object ComposableSingletonsCreateBusinessStartScreen {
  val introItem:
      @Composable
      (LazyItemScope.() -> Unit) =
      @Composable {
        // The icons have a null contentDescription, so screen readers treat them as decorative and
        // rely on the text next to them.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
          Icon(
              imageVector = Icons.Outlined.Storefront,
              contentDescription = null,
              tint = MaterialTheme.colorScheme.primary)
          Text(
              "Nieuwe onderneming",
              fontWeight = FontWeight.Bold,
              style = MaterialTheme.typography.headlineSmall)
          Text(
              "Maak een bedrijfsprofiel aan zodat klanten je kunnen vinden.",
              style = MaterialTheme.typography.bodyLarge,
              color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
      }

  val noticeCardContent:
      @Composable
      (ColumnScope.() -> Unit) =
      @Composable {
        // The 14.dp padding sits inside the card so the icon and text stay clear of its rounded
        // edges.
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
          Icon(
              imageVector = Icons.Outlined.Info,
              contentDescription = null,
              tint = MaterialTheme.colorScheme.primary)
          Text(
              "Dit is geen juridische bedrijfsregistratie.",
              fontWeight = FontWeight.Bold,
              style = MaterialTheme.typography.titleSmall)
          // The warning says that creating the profile is not an official registration, and that
          // permits and tax matters are handled outside the app.
          Text(
              "Je maakt een DaltaLix-profiel aan. Officiele registratie, vergunningen of belastingzaken regel je buiten de app.",
              style = MaterialTheme.typography.bodySmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
      }

  val noticeItem:
      @Composable
      (LazyItemScope.() -> Unit) =
      @Composable {
        // The card reaches noticeCardContent through the object name, so the card body is defined
        // once and reused.
        ElevatedCard(
            shape = RoundedCornerShape(10.dp),
            content = ComposableSingletonsCreateBusinessStartScreen.noticeCardContent)
      }

  val startButtonLabel:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        Text("Start")
      }
}
