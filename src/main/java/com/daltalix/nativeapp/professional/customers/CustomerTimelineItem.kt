/*
 * Typed form of one timeline entry; amountLabel and statusLabel default to null, so callers may
 * omit them.
 */
package com.daltalix.nativeapp.professional.customers

data class CustomerTimelineItem(
    val id: String,
    val type: CustomerTimelineType,
    val title: String,
    val subtitle: String?,
    val dateLabel: String,
    val amountLabel: String? = null,
    val statusLabel: String? = null
)
