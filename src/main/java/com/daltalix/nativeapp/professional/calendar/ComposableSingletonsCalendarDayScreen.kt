/*
 * Keeps the calendar day screen's fixed icons and list items as composable lambdas held in vals of
 * one object, so each lambda is built once on first access and the same instance can be reused
 * across recompositions. Icon lambdas take no receiver and fit button-content slots, while item
 * lambdas have a LazyItemScope receiver for lazy-list item slots.
 */
package com.daltalix.nativeapp.professional.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.KeyboardDoubleArrowLeft
import androidx.compose.material.icons.outlined.KeyboardDoubleArrowRight
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.daltalix.nativeapp.professional.components.ProfessionalLoadingState

// Shared composable lambdas used by the calendar day screen.
internal object ComposableSingletonsCalendarDayScreen {
    /**
     * Icons here have no visible label, so the Dutch contentDescription is the text screen readers
     * announce.
     */
    val addAppointmentIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Add, contentDescription = "Nieuwe afspraak") }
    /**
     * Calls ProfessionalLoadingState with its default arguments only.
     */
    val loadingStateItem: @Composable LazyItemScope.() -> Unit = {
        ProfessionalLoadingState()
    }
    /**
     * Both section headers share titleSmall, with an explicit SemiBold weight overriding the
     * style's own weight.
     */
    val openActionsHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Text("Open acties", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    }
    val completedHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Text("Afgerond", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    }
    /**
     * Day arrows use AutoMirrored icons that flip in right-to-left layouts, whereas the
     * double-arrow week icons do not flip.
     */
    val previousWeekIcon: @Composable () -> Unit = { Icon(Icons.Outlined.KeyboardDoubleArrowLeft, contentDescription = "Vorige week") }
    val previousDayIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowLeft, contentDescription = "Vorige dag") }
    val todayIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Today, contentDescription = "Vandaag") }
    val nextDayIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = "Volgende dag") }
    val nextWeekIcon: @Composable () -> Unit = { Icon(Icons.Outlined.KeyboardDoubleArrowRight, contentDescription = "Volgende week") }
}
