/*
 * Holds fixed composable lambdas with Dutch labels as object fields, so callers reuse one instance
 * of each instead of creating new lambdas.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Static composable lambdas shared by the business profile screen.
internal object ComposableSingletonsBusinessProfileScreen {
    /**
     * Has a lazy-list item receiver, so it only fits as list item content. The explicit bold
     * weight overrides the weight from titleLarge.
     */
    val titleItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Bedrijfsprofiel",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
    }

    val backButtonText: @Composable RowScope.() -> Unit = {
        Text("Terug")
    }

    val reloadButtonText: @Composable RowScope.() -> Unit = {
        Text("Opnieuw laden")
    }

    /**
     * Shows the same label as backButtonText but is a separate instance.
     */
    val detailBackButtonText: @Composable RowScope.() -> Unit = {
        Text("Terug")
    }

    val requestDeletionButtonText: @Composable RowScope.() -> Unit = {
        Text("Verwijdering aanvragen")
    }
}
