/*
 * Defines the three fixed plans and resolves loosely spelled tier strings onto them. normalizeTier
 * collapses aliases into one of the three tier constants, forTier turns that constant into the
 * matching PlanUiModel, and isProfessionalActive combines the same normalisation with a status
 * check. Prices are whole SRD amounts that formatSrd renders with dots as thousand separators. Any
 * unknown or null tier ends up as Starter, so callers never get a missing plan.
 */
package com.daltalix.nativeapp.plans

import java.util.Locale

// Groups thousands with dots, e.g. 14990 -> "14.990".
fun Int.formatSrd(): String {
    // Locale.US fixes the grouping separator as a comma whatever the device locale is, so the
    // replace reliably turns it into a dot: 1499 becomes "1,499", then "1.499".
    return String.format(Locale.US, "%,d", this).replace(",", ".")
}

object PlanPricing {
    /**
     * These codes are the normalised values that forTier and isProfessionalActive compare against
     * after calling normalizeTier.
     */
    const val TIER_STARTER = "gratis"
    const val TIER_ONDERNEMER = "klein"
    const val TIER_PROFESSIONAL = "middel"

    /**
     * Only Starter sets priceCap, and the other plans keep the null default.
     */
    val starter = PlanUiModel(
        tier = TIER_STARTER,
        name = "Starter",
        monthlyPrice = 0,
        yearlyPrice = 0,
        badge = null,
        shortDescription = "Begin gratis met een basisprofiel en maak jouw onderneming zichtbaar op DaltaLix.",
        description = "Starter is bedoeld voor ondernemers die laagdrempelig willen beginnen. Je kunt een klein aanbod tonen, contactgegevens zichtbaar maken en aanvragen ontvangen zonder maandelijkse kosten.",
        features = listOf(
            "Gratis zichtbaar worden",
            "Maximaal 3 producten of diensten",
            "Basisprofiel",
            "Contact via telefoon, WhatsApp of e-mail",
            "Aanvragen ontvangen",
            "Ideaal om DaltaLix uit te proberen",
        ),
        cta = "Gratis starten",
        maxItems = 3,
        priceCap = 600,
    )

    val ondernemer = PlanUiModel(
        tier = TIER_ONDERNEMER,
        name = "Ondernemer",
        monthlyPrice = 399,
        yearlyPrice = 3990,
        badge = "Populaire keuze",
        shortDescription = "Voor ondernemers die professioneel zichtbaar willen zijn en hun bedrijf sterker willen presenteren.",
        description = "Ondernemer is bedoeld voor bedrijven die meer willen dan een basisvermelding. Dit pakket geeft meer ruimte voor producten, diensten, bedrijfsinformatie, adres, openingstijden, website en extra media.",
        features = listOf(
            "Alles van Starter",
            "Maximaal 10 producten of diensten",
            "Bedrijfsgegevens tonen",
            "Adres tonen",
            "Openingstijden tonen",
            "Website toevoegen",
            "Extra bedrijfsmedia",
            "Professionelere uitstraling voor klanten",
        ),
        cta = "Kies Ondernemer",
        maxItems = 10,
    )

    /**
     * This is the only plan that sets requiresVerification to true.
     */
    val professional = PlanUiModel(
        tier = TIER_PROFESSIONAL,
        name = "Professional",
        monthlyPrice = 1499,
        yearlyPrice = 14990,
        badge = "Premium keuze",
        shortDescription = "Voor ondernemers die niet alleen zichtbaar willen zijn, maar hun klanten, afspraken en opvolging professioneel willen beheren.",
        description = "Professional is het premium pakket van DaltaLix. Dit pakket is bedoeld voor ondernemers die hun bedrijf actief willen organiseren, klanten beter willen opvolgen en meer controle willen krijgen over hun dagelijkse werkzaamheden. Professional is een compleet bedrijfsdashboard voor serieuze ondernemers.",
        features = listOf(
            "Alles van Ondernemer",
            "Maximaal 25 producten of diensten",
            "Kalender en planning",
            "Klantregister",
            "Klantnotities en opvolging",
            "Verkoopinzichten",
            "Meer dashboardoverzicht",
            "Volledige activatie na verificatie",
            "Premium uitstraling en meer vertrouwen",
        ),
        cta = "Ga voor Professional",
        maxItems = 25,
        requiresVerification = true,
    )

    /**
     * The plans are listed from Starter to Professional, in ascending price.
     */
    val plans = listOf(starter, ondernemer, professional)

    /**
     * Matching ignores case and surrounding spaces, so " Premium " yields "middel", while null,
     * blank or unknown values yield "gratis".
     */
    fun normalizeTier(tier: String?): String = when (tier?.trim()?.lowercase(Locale.US)) {
        "middel", "premium", "professional", "groot", "betaald", "enterprise" -> TIER_PROFESSIONAL
        "klein", "ondernemer" -> TIER_ONDERNEMER
        else -> TIER_STARTER
    }

    fun forTier(tier: String?): PlanUiModel = when (normalizeTier(tier)) {
        TIER_ONDERNEMER -> ondernemer
        TIER_PROFESSIONAL -> professional
        else -> starter
    }

    /**
     * This is true only when the tier normalises to Professional and the trimmed, lowercased
     * status is one of the five accepted values. For example, ("groot", "Paid") is true, while
     * ("middel", null) is false.
     */
    fun isProfessionalActive(tier: String?, subscriptionStatus: String?): Boolean {
        val status = subscriptionStatus?.trim()?.lowercase(Locale.US)
        val active = status in setOf("active", "paid", "betaald", "approved", "verified")
        return normalizeTier(tier) == TIER_PROFESSIONAL && active
    }
}
