/*
 * Customer sort options, each pairing a Dutch display label with an API string.
 */
package com.daltalix.nativeapp.professional.customers

enum class CustomerSort(val label: String, val apiValue: String) {
    LAST_ACTIVE("Laatst actief", "last_active"),
    MOST_ORDERS("Meeste orders", "most_orders"),
    NAME("Naam A-Z", "name")
}
