/*
 * Gson deserialization target for a customer payload; every field is nullable with a null default,
 * so any missing key simply stays null.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

/**
 * id and displayName also accept the listed alternate key spellings; email, phone, address, status
 * and tags use their property names as keys, and status stays a raw string.
 */
data class CustomerProfileDto(
    @SerializedName(value = "id", alternate = ["customer_id", "customer_uid", "uid"])
    val id: String? = null,
    @SerializedName(value = "display_name", alternate = ["name", "customer_name", "full_name"])
    val displayName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val status: String? = null,
    val tags: List<String>? = null,
    @SerializedName("last_contact_at")
    val lastContactAt: String? = null,
    @SerializedName("orders_count")
    val ordersCount: Int? = null,
    @SerializedName("bookings_count")
    val bookingsCount: Int? = null,
    @SerializedName("open_items_count")
    val openItemsCount: Int? = null
)
