/*
 * Names three Professional destinations: customers, notes and calendar.
 */
package com.daltalix.nativeapp.ui

internal enum class ProfessionalRoute {
    Customers,
    Notes,
    Calendar
}
