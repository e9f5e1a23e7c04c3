/*
 * Turns raw pointer events into pinch-zoom and pan until every pointer is up: two or more pointers
 * zoom by the change in their mean spread and pan by the centroid's movement, while one pointer
 * pans only when zoomed in. Every offset passes through clampDiscoverZoomPan, and the previous
 * spread and centroid carry over between events.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange

// Pinch-to-zoom and pan handling; scale and pan are reset once all pointers are lifted.
internal suspend fun AwaitPointerEventScope.handleDiscoverZoomPan(
    scaleState: MutableState<Float>,
    panOffsetState: MutableState<Offset>,
) {
    // Zero spread and null centroid mean no baseline, so the first multi-pointer event only
    // records them.
    var previousDistance = 0f
    var previousCentroid: Offset? = null
    var gestureHandled = false
    while (true) {
        val event = awaitPointerEvent()
        val pointers = event.changes.filter { it.pressed }

        if (pointers.size >= 2) {
            val centroid = pointers.map { it.position }
                .reduce { acc, position -> acc + position }
                .let { it / pointers.size.toFloat() }
            val distance = pointers.map { it.position }.averagePointerDistance(centroid)

            if (previousDistance > 0f && previousCentroid != null) {
                val oldScale = scaleState.value
                // At scale 2 with the spread growing from 40 to 60 px, the new scale is 3 and zoom
                // is 1.5.
                val newScale = (oldScale * (distance / previousDistance)).coerceIn(1f, 4f)
                val zoom = newScale / oldScale
                val pan = centroid - previousCentroid!!
                val center = Offset(this.size.width / 2f, this.size.height / 2f)
                scaleState.value = newScale
                // The (previousCentroid - center) * (1 - zoom) term keeps the point under the
                // fingers fixed: zooming from 1 to 2 with the centroid 10 px right of center and
                // no movement gives offset -10.
                panOffsetState.value = clampDiscoverZoomPan(
                    (panOffsetState.value * zoom) + pan + ((previousCentroid!! - center) * (1f - zoom)),
                    newScale,
                    this.size.width,
                    this.size.height,
                )
            } else if (previousCentroid != null) {
                // With a zero previous spread the ratio is undefined, so this event only pans.
                panOffsetState.value = clampDiscoverZoomPan(
                    panOffsetState.value + (centroid - previousCentroid!!),
                    scaleState.value,
                    this.size.width,
                    this.size.height,
                )
            }

            previousCentroid = centroid
            previousDistance = distance
            gestureHandled = true
        } else {
            // A later second finger then starts a fresh pinch instead of jumping.
            previousCentroid = null
            previousDistance = 0f
            if (pointers.isNotEmpty() && scaleState.value > 1f) {
                panOffsetState.value = clampDiscoverZoomPan(
                    panOffsetState.value + pointers.first().positionChange(),
                    scaleState.value,
                    this.size.width,
                    this.size.height,
                )
                gestureHandled = true
            }
        }

        // gestureHandled is never cleared, so once any gesture starts, every later event in this
        // loop is consumed.
        if (gestureHandled || scaleState.value > 1f) {
            event.changes.forEach { it.consume() }
        }

        if (pointers.isEmpty()) {
            scaleState.value = 1f
            panOffsetState.value = Offset.Zero
            break
        }
    }
}

// The scaled image may move only as far as its edges stay over the view: at scale 2 on a 100 px
// wide view the offset stays within -50..50.
internal fun clampDiscoverZoomPan(offset: Offset, scale: Float, width: Int, height: Int): Offset {
    // At scale 1 both limits are zero, forcing the offset back to the origin.
    val maxX = width * (scale - 1f) / 2f
    val maxY = height * (scale - 1f) / 2f
    return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
}

// Mean distance of the pointers to their centroid: the finger spread that zoom follows.
internal fun List<Offset>.averagePointerDistance(centroid: Offset): Float =
    map { (it - centroid).getDistance() }.average().toFloat()
