/*
 * Currency and amount of the revenue preview, defaulting to SRD and 0.0.
 */
package com.daltalix.nativeapp.dashboard

data class DashboardRevenuePreviewDto(
    val currency: String = "SRD",
    val amount: Double = 0.0
)
