/*
 * Filter choices for the dashboard offers list: all, products or services.
 */
package com.daltalix.nativeapp.ui

enum class DashboardOfferFilter {
    All,
    Product,
    Service
}
