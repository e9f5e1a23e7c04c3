/*
 * Lists the three consent documents. Each one gets a Dutch display title, a relative text-file
 * path under legal/ and a short Dutch summary sentence.
 */
package com.daltalix.nativeapp.onboarding.consent

enum class ConsentDocumentType(
    val title: String,
    val assetPath: String,
    val fallbackText: String
) {
    TERMS(
        title = "Gebruiksvoorwaarden",
        assetPath = "legal/terms.txt",
        fallbackText = "Hierin staat hoe je Wroko veilig en eerlijk mag gebruiken."
    ),
    PRIVACY(
        title = "Privacybeleid",
        assetPath = "legal/privacy.txt",
        fallbackText = "Hierin staat welke gegevens nodig zijn en hoe we daarmee omgaan."
    ),
    /**
     * The cookie summary names only necessary app and session data. Optional analytics consent is
     * stored separately, in ConsentPreferences.
     */
    COOKIE(
        title = "Cookiebeleid",
        assetPath = "legal/cookies.txt",
        fallbackText = "Noodzakelijke app- en sessiegegevens zijn nodig voor login, beveiliging en stabiel gebruik."
    )
}
