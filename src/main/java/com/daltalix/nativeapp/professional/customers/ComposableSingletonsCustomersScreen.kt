/*
 * Holds composable lambdas for the customers screen's list states and back-button label, each
 * built once when the object is first accessed and then shared.
 */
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
   * Private setters leave the init block as the only writer; it assigns every lateinit field when
   * the object initializes, so no read can see one unset.
   */
  internal lateinit var customersLoadingItem: @Composable LazyItemScope.() -> Unit
    private set

  internal lateinit var customersEmptyItem: @Composable LazyItemScope.() -> Unit
    private set

  internal lateinit var customerDetailLoadingItem: @Composable LazyItemScope.() -> Unit
    private set

  internal lateinit var backButtonLabel: @Composable RowScope.() -> Unit
    private set

  internal lateinit var timelineEmptyItem: @Composable LazyItemScope.() -> Unit
    private set

  init {
    customersLoadingItem = {
        ProfessionalLoadingState()
      }
    customersEmptyItem = {
        ProfessionalEmptyState(
          "Geen klanten",
          "Klanten verschijnen hier zodra er contact, orders of boekingen zijn.",
        )
      }
    // Same content as customersLoadingItem but kept as a separate instance.
    customerDetailLoadingItem = {
        ProfessionalLoadingState()
      }
    // Uses a RowScope receiver, unlike the lazy-list item lambdas here.
    backButtonLabel = {
        Text("Terug")
      }
    timelineEmptyItem = {
        ProfessionalEmptyState(
          "Geen historie",
          "Orders, boekingen en gesprekken verschijnen hier.",
        )
      }
  }
}
