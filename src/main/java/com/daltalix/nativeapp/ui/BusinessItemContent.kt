/*
 * Draws one lazy-list entry as a clickable elevated card that wraps the business card row.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.daltalix.nativeapp.data.model.Business

internal class BusinessItemContent(
    private val items: List<Any?>,
    private val onSelectBusiness: (Business) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry at this index must be a Business, or the cast throws.
        val business = items[index] as Business
        // Keyed on both the callback and the business, so the click action is rebuilt only when
        // either changes.
        val onClick = remember(onSelectBusiness, business) { ManagedBusinessSelectAction(onSelectBusiness = onSelectBusiness, business = business) }
        ElevatedCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) { BusinessCardContent(business)(this) }
    }

}
