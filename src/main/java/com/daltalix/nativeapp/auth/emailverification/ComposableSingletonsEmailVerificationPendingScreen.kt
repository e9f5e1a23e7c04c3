/*
 * Keeps fixed Compose content for the pending-verification screen as lambdas stored once in a
 * singleton object, so the same instances are reused across recompositions.
 */
package com.daltalix.nativeapp.auth.emailverification

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsEmailVerificationPendingScreen {
  public val titleText: @Composable () -> Unit = {
    Text("Controleer je e-mail")
  }

  /**
   * The RowScope receiver lets this label fill a row-scoped content slot, such as a button's.
   */
  public val laterButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Later")
  }

  /**
   * A null content description marks the icon as decorative; the tint follows the theme's primary
   * color.
   */
  public val emailIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Email, null, tint = MaterialTheme.colorScheme.primary)
  }
}
