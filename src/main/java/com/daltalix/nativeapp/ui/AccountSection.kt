/*
 * Sections of the account screen, each pairing a Dutch label with a short supporting line.
 */
package com.daltalix.nativeapp.ui

enum class AccountSection(val label: String, val supporting: String) {
    Profile("Profiel", "Naam, telefoon en profielfoto"),
    Security("Beveiliging", "Login en toegang"),
    Invoices("Facturen", "Open bestellingen"),
    Receipts("Bonnen", "Afgeronde facturen")
}
