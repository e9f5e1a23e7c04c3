/*
 * Draws the Entrepreneur at a list index as a BusinessCard, using its toBusiness conversion and
 * labelling newly featured entrepreneurs "Nieuw".
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Entrepreneur

internal class FeaturedEntrepreneurItemContent(
    private val items: List<Entrepreneur>,
    private val onSelectBusiness: (Business) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val businessItem = item.toBusiness()
        BusinessCard(
            business = businessItem,
            badgeLabel = if (item.isNewFeatured) "Nieuw" else null,
            onClick = remember(onSelectBusiness, businessItem) { { onSelectBusiness(businessItem) } }
        )
    }
}
