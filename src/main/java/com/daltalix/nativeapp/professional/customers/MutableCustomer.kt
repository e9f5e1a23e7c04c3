/*
 * Holds one customer's contact fields and counters in mutable properties; counts start at zero and
 * lastContactAt at null.
 */
package com.daltalix.nativeapp.professional.customers

internal data class MutableCustomer(
    val id: String,
    var name: String?,
    var email: String?,
    var phone: String?,
    var address: String?,
    var lastContactAt: String? = null,
    var ordersCount: Int = 0,
    var bookingsCount: Int = 0,
    var openItemsCount: Int = 0,
)
