/*
 * Invoice query settings; status defaults to "open" and the other fields start empty.
 */
package com.daltalix.nativeapp.profile.invoices

data class InvoiceFilters(
    val status: String = "open",
    val query: String = "",
    val currency: String? = null,
    val period: String? = null,
)
