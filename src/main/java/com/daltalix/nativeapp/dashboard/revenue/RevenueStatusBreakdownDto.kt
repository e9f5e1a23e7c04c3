/*
 * Status breakdown row; fields left out default to null or zero.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class RevenueStatusBreakdownDto(
    val status: String? = null,
    val count: Int = 0,
    val amount: Double = 0.0
)
