package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.daltalix.nativeapp.data.model.Order

/**
 * Renders one order row. A click stores that order in selectedInvoiceOrderState.
 */
class OrdersItemsIndexedContent(
    private val items: List<Order>,
    private val state: MainUiState,
    private val selectedInvoiceOrderState: MutableState<Order?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changedFlags: Int,
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var localDirty = changedFlags
        // Unless the caller set them, scope is recorded in bits 6 (4 changed, 2 same) and index in
        // bits 48 (32 changed, 16 same).
        if ((changedFlags and 6) == 0) {
            localDirty = changedFlags or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changedFlags and 48) == 0) {
            localDirty = localDirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when the masked flags equal 146 and the composer allows
        // skipping.
        if ((localDirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1091073711, localDirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
        }
        val item = items[index]
        // This is paired with endReplaceGroup below; keep every path past here reaching it.
        composer.startReplaceGroup(-1216983419)
        sourceInformation(composer, "C*1879@76095L32,1875@75855L291:Screens.kt#kzb93h")
        // Display lines are rebuilt from state on every run and are not remembered.
        val lines = displayLines(item, orderLookupItems(state), state.businesses)
        sourceInformationMarkerStart(composer, -316344773, "CC(remember):Screens.kt#9igjgp")
        // The order is compared by identity, so an equal but new Order object rebuilds the click
        // handler.
        val localChangedInstance = composer.changedInstance(item)
        var localRememberedValue = composer.rememberedValue()
        if (localChangedInstance || localRememberedValue == Composer.Companion.Empty) {
            localRememberedValue = {
                selectedInvoiceOrderState.value = item
            } as Function0<Unit>
            composer.updateRememberedValue(localRememberedValue)
        }
        val orderClickAction = localRememberedValue as Function0<Unit>
        sourceInformationMarkerEnd(composer)
        CustomerOrderCard(item, lines, "Tik om factuur te bekijken", orderClickAction, composer, 384)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
