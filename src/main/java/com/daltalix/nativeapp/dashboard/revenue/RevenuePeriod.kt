/*
 * Each period pairs a lowercase API value with a Dutch display label.
 */
package com.daltalix.nativeapp.dashboard.revenue

enum class RevenuePeriod(val apiValue: String, val label: String) {
    WEEK("week", "Week"),
    MONTH("month", "Maand"),
    YEAR("year", "Jaar"),
    ALL("all", "Alles")
}
