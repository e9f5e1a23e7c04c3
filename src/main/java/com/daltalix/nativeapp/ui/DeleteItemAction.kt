/*
 * A no-argument action that, when called, stores its item in the shared pendingDeleteItem state
 * and replaces any earlier value.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.runtime.MutableState

import com.daltalix.nativeapp.data.model.ShopItem

internal class DeleteItemAction(
    private val item: ShopItem,
    private val pendingDeleteItem: MutableState<ShopItem?>
) : () -> Unit {
    override fun invoke() { pendingDeleteItem.value = item }
}
