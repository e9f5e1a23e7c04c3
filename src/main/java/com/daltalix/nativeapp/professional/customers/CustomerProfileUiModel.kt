/*
 * Display form of a customer: prepared text labels plus status and tags, with the source
 * CustomerProfile kept in raw.
 */
package com.daltalix.nativeapp.professional.customers

/**
 * Only addressLabel and openItemsLabel are nullable; every other label is required.
 */
data class CustomerProfileUiModel(
    val id: String,
    val displayName: String,
    val contactLabel: String,
    val addressLabel: String?,
    val status: CustomerStatus,
    val statusLabel: String,
    val tags: List<String>,
    val lastContactLabel: String,
    val ordersLabel: String,
    val bookingsLabel: String,
    val openItemsLabel: String?,
    val raw: CustomerProfile
)
