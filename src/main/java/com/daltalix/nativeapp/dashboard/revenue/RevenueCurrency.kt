/*
 * Three currency choices, each named by its ISO 4217 code.
 */
package com.daltalix.nativeapp.dashboard.revenue

enum class RevenueCurrency {
    SRD,
    USD,
    EUR
}
