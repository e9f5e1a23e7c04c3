/*
 * Main navigation tabs, each carrying the title shown for it.
 */
package com.daltalix.nativeapp.ui

enum class MainTab(val title: String) {
    Home("Home"),
    Shop("Winkel"),
    Discover("Ontdek"),
    Messages("Berichten"),
    Account("Account"),
    Dashboard("Dashboard")
}
