/*
 * Dashboard tabs, each carrying the Dutch label shown for it.
 */
package com.daltalix.nativeapp.ui

enum class DashboardTab(val label: String) {
    Overview("Overzicht"),
    Offers("Aanbod"),
    Messages("Berichten"),
    Incoming("Bestellingen")
}
