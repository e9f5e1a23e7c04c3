/*
 * Turns a horizontal drag into a rightward swipe that can select a business. Drag start zeroes the
 * shared offset and raises the dragging flag, and each move adds to the offset, clamped to
 * 0..businessSwipeMaxPx. End and cancel both clear the flag and offset, but only end may call
 * onSelectBusiness.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.daltalix.nativeapp.data.model.Business

internal suspend fun PointerInputScope.detectBusinessSwipeDrag(
    isBusinessSwipeDragging: MutableState<Boolean>,
    businessSwipeOffset: MutableState<Float>,
    businessSwipeThresholdPx: Float,
    onSelectBusiness: (Business) -> Unit,
    itemBusiness: Business,
    businessSwipeMaxPx: Float
) {
    detectHorizontalDragGestures(
        onDragStart = {
            isBusinessSwipeDragging.value = true
            businessSwipeOffset.value = 0f
        },
        onHorizontalDrag = { change, dragAmount ->
            val next = (businessSwipeOffset.value + dragAmount).coerceIn(0f, businessSwipeMaxPx)
            businessSwipeOffset.value = next
            if (next > 0f || dragAmount > 0f) {
                // A leftward move at offset 0 (next 0, dragAmount -5) stays unconsumed, leaving it
                // to other handlers.
                change.consume()
            }
        },
        onDragEnd = {
            isBusinessSwipeDragging.value = false
            if (businessSwipeOffset.value >= businessSwipeThresholdPx) {
                // The offset is checked before it is reset, so the swipe distance is still known
                // here.
                onSelectBusiness(itemBusiness)
            }
            businessSwipeOffset.value = 0f
        },
        onDragCancel = {
            isBusinessSwipeDragging.value = false
            businessSwipeOffset.value = 0f
        }
    )
}
