/*
 * One chart bucket from the API; a missing label is null, missing sums zero.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class RevenueChartPointDto(
    val label: String? = null,
    val total: Double = 0.0,
    val received: Double = 0.0,
    val pending: Double = 0.0
)
