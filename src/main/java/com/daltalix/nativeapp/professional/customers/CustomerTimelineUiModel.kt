/*
 * Display form of a timeline entry, with the type as a label and the source item kept in raw.
 */
package com.daltalix.nativeapp.professional.customers

data class CustomerTimelineUiModel(
    val id: String,
    val typeLabel: String,
    val title: String,
    val subtitle: String?,
    val dateLabel: String,
    val amountLabel: String?,
    val statusLabel: String?,
    val raw: CustomerTimelineItem
)
