/*
 * One page of timeline items, plus whether a further page exists.
 */
package com.daltalix.nativeapp.professional.customers

data class CustomerTimelinePage(
    val items: List<CustomerTimelineItem>,
    val hasNext: Boolean
)
