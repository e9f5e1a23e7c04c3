/*
 * Top revenue item; fields left out default to null or zero.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class TopRevenueItemDto(
    val title: String? = null,
    val quantity: Int = 0,
    val amount: Double = 0.0
)
