package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable lambdas without captured state, created once and shared.
object ComposableSingletonsCreateBusinessFinishScreen {
  /**
   * RowScope receiver fits Row-based slots such as button content.
   */
  val closeButtonLabel:
      @Composable
      (RowScope.() -> Unit) =
      @Composable {
        Text("Sluiten")
      }
}
