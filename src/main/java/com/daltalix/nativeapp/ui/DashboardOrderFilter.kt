/*
 * Filter choices for the dashboard orders list: all, purchases or bookings.
 */
package com.daltalix.nativeapp.ui

enum class DashboardOrderFilter {
    All,
    Purchases,
    Bookings
}
