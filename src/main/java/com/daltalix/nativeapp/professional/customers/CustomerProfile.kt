/*
 * One customer record: id, name, status, tags and three counts are required; email, phone, address
 * and last-contact time may be null.
 */
package com.daltalix.nativeapp.professional.customers

data class CustomerProfile(
    val id: String,
    val displayName: String,
    val email: String?,
    val phone: String?,
    val address: String?,
    val status: CustomerStatus,
    val tags: List<String>,
    val lastContactAt: String?,
    val ordersCount: Int,
    val bookingsCount: Int,
    val openItemsCount: Int
)
