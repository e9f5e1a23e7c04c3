/*
 * Customer list filters, each pairing a Dutch label with an apiValue, with null used for ALL.
 */
package com.daltalix.nativeapp.professional.customers

enum class CustomerFilter(val label: String, val apiValue: String?) {
    ALL("Alle", null),
    NEW("Nieuw", "new"),
    ACTIVE("Actief", "active"),
    FOLLOW_UP("Opvolgen", "follow_up"),
    INACTIVE("Inactief", "inactive")
}
