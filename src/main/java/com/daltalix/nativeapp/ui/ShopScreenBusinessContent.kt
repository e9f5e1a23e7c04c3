/*
 * Renders the Business at a list index as a BusinessCard whose click reports that business to
 * onSelectBusiness.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.Business

internal class ShopScreenBusinessContent(
    private val items: List<Business>,
    private val onSelectBusiness: (Business) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Keyed on the callback and item, the bound click lambda is rebuilt only when either
        // changes.
        val selectBusiness = remember(onSelectBusiness, item) { { onSelectBusiness(item) } }
        // The second parameter of BusinessCard is left at its default.
        BusinessCard(item, onClick = selectBusiness)
    }
}
