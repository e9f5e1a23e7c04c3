/*
 * One page of customer profiles, together with the total count and whether another page follows.
 */
package com.daltalix.nativeapp.professional.customers

data class CustomerPage(
    val customers: List<CustomerProfile>,
    val total: Int,
    val hasNext: Boolean
)
