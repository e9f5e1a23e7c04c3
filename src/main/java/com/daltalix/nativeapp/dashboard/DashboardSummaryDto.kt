/*
 * Dashboard counts read by Gson from snake_case JSON keys, plus an optional revenue preview.
 */
package com.daltalix.nativeapp.dashboard

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an argument-less instance stands for an empty dashboard with
 * zero counts.
 */
data class DashboardSummaryDto(
    @SerializedName("products_count")
    val productsCount: Int = 0,

    @SerializedName("open_orders_count")
    val openOrdersCount: Int = 0,

    @SerializedName("open_bookings_count")
    val openBookingsCount: Int = 0,

    @SerializedName("unread_messages_count")
    val unreadMessagesCount: Int = 0,

    @SerializedName("revenue_preview")
    val revenuePreview: DashboardRevenuePreviewDto? = null
)
