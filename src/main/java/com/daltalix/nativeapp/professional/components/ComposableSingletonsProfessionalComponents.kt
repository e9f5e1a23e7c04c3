/*
 * Keeps three composable lambdas as shared values, so callers reuse one instance each: a search
 * icon, a described clear icon, and a retry label for a RowScope slot.
 */
package com.daltalix.nativeapp.professional.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsProfessionalComponents {
	/**
	 * A null content description marks this icon as decorative for accessibility.
	 */
	internal val searchIcon: @Composable () -> Unit = {
		Icon(imageVector = Icons.Filled.Search, contentDescription = null)
	}

	internal val clearSearchIcon: @Composable () -> Unit = {
		Icon(imageVector = Icons.Filled.Close, contentDescription = "Wissen")
	}

	internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
		Text(text = "Opnieuw proberen")
	}
}
