/*
 * Tabs of the customer detail screen, each with a Dutch label string.
 */
package com.daltalix.nativeapp.professional.customers

enum class CustomerDetailTab(val label: String) {
    Overview("Overzicht"),
    History("Historie"),
    Notes("Notities")
}
