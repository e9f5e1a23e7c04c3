package com.daltalix.nativeapp.professional.customers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daltalix.nativeapp.professional.components.ProfessionalEmptyState
import com.daltalix.nativeapp.professional.components.ProfessionalLoadingState

/**
 * Shared composable lambdas used by the customers screen.
 */
internal object ComposableSingletonsCustomersScreen {
  /**
   * Each lambda is assigned once in init below, and object init finishes before any member can be
   * read, so these lateinit fields are always set when accessed. The private setter keeps outside
   * code from replacing them.
   */
  internal lateinit var `lambda$-488537307`: @Composable LazyItemScope.() -> Unit
    private set

  internal lateinit var `lambda$2046235982`: @Composable LazyItemScope.() -> Unit
    private set

  internal lateinit var `lambda$1016571459`: @Composable LazyItemScope.() -> Unit
    private set

  internal lateinit var `lambda$-710197466`: @Composable RowScope.() -> Unit
    private set

  internal lateinit var `lambda$2039853375`: @Composable LazyItemScope.() -> Unit
    private set

  init {
    `lambda$-488537307` = {
        ProfessionalLoadingState()
      }
    `lambda$2046235982` = {
        ProfessionalEmptyState(
          "Geen klanten",
          "Klanten verschijnen hier zodra er contact, orders of boekingen zijn.",
        )
      }
    // Same loading state as the first lambda, but kept as a separate instance.
    `lambda$1016571459` = {
        ProfessionalLoadingState()
      }
    // Takes a RowScope receiver, so this label can only be placed in a Row-scoped slot.
    `lambda$-710197466` = {
        Text("Terug")
      }
    `lambda$2039853375` = {
        ProfessionalEmptyState(
          "Geen historie",
          "Orders, boekingen en gesprekken verschijnen hier.",
        )
      }
  }
}
