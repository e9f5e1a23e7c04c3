/*
 * Holds the wrapped revenue data, with optional basic and advanced sections.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class RevenueStatsDataDto(
    val basic: BasicRevenueDto? = null,
    val advanced: AdvancedRevenueDto? = null,
)
