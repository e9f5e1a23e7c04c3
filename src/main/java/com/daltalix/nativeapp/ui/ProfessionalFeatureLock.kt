/*
 * Pairs each Professional-only feature with a Dutch title and body text explaining that the
 * feature belongs to Professional.
 */
package com.daltalix.nativeapp.ui

/**
 * Both strings are fixed per entry, so adding another feature lock means adding an entry with its
 * own title and body.
 */
enum class ProfessionalFeatureLock(
    val title: String,
    val body: String,
) {
    Calendar(
        title = "Kalender en planning",
        body = "Kalender en planning zijn onderdeel van Professional. Hiermee beheer je afspraken overzichtelijk vanuit je dashboard.",
    ),
    CustomerRegister(
        title = "Klantregister",
        body = "Het klantregister is onderdeel van Professional. Hiermee houd je klanten centraal bij en kun je ze beter opvolgen.",
    ),
    CustomerNotes(
        title = "Klantnotities",
        body = "Klantnotities zijn onderdeel van Professional. Hiermee leg je afspraken, voorkeuren en opvolging per klant vast.",
    ),
    RevenueInsights(
        title = "Verkoopinzichten",
        body = "Verkoopinzichten zijn onderdeel van Professional. Hiermee krijg je beter overzicht in prestaties en groei.",
    ),
}
