/*
 * Revenue view modes, each pairing an API string with a Dutch label.
 */
package com.daltalix.nativeapp.dashboard.revenue

enum class RevenueViewMode(val apiValue: String, val label: String) {
    BASIC("basic", "Basis"),
    ADVANCED("advanced", "Uitgebreid")
}
