/*
 * Provides fixed Dutch label texts as RowScope content lambdas, so they can fill the row-scoped
 * content slots of buttons and similar components.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// A surrogate class to host the hoisted lambdas for Compose memoization
internal object ComposableSingletons {
  /**
   * Each value is built once when the object is first initialized, so every reference shares the
   * same lambda.
   */
  internal val alreadyHaveAccountLabel: @Composable RowScope.() -> Unit = {
    Text("Ik heb al een account")
  }
  internal val previousLabel: @Composable RowScope.() -> Unit = { Text("Vorige") }
  internal val homePageLabel: @Composable RowScope.() -> Unit = { Text("Naar startpagina") }
  internal val changeLabel: @Composable RowScope.() -> Unit = { Text("Wijzigen") }
  /**
   * Shows the same text as previousLabel but is kept as its own instance.
   */
  internal val reviewPreviousLabel: @Composable RowScope.() -> Unit = { Text("Vorige") }
}
