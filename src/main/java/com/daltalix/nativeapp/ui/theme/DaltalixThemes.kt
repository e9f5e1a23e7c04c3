/*
 * Holds a fixed catalogue of eleven named color themes, seven with mode "light" and four with mode
 * "dark". Each entry is written as raw ARGB long literals and passed through a private factory
 * that converts them to Compose Color values and turns the mode string into a dark flag. Lookups
 * by slug go through bySlug, which falls back to the first list entry. Because both the fallback
 * and default depend on list position, the order of entries in all is part of the behavior.
 */
package com.daltalix.nativeapp.ui.theme

import androidx.compose.ui.graphics.Color
import com.daltalix.nativeapp.R

/**
 * Singleton, so the list and its Color objects are built once, on first access, and shared by
 * every caller.
 */
object DaltalixThemes {

    /**
     * Order matters: the first element becomes default. Every slug here is distinct. If two
     * entries ever shared a slug, bySlug would always return the earlier one. Only the "default"
     * entry has no background drawable and an alpha of 0f; every other entry pairs a drawable with
     * alpha 1f.
     */
    val all: List<DaltalixColorTheme> = listOf(
        theme(
            slug = "default",
            name = "Standaard",
            mode = "light",
            description = "Basis DaltaLix stijl zonder achtergrondafbeelding.",
            primary = 0xFF0A3D62,
            accent = 0xFF1D8AA8,
            background = 0xFFF3F7FA,
            surface = 0xFFFFFFFF,
            card = 0xFFFFFFFF,
            button = 0xFF0A3D62,
            textPrimary = 0xFF102331,
            textSecondary = 0xFF5F7180,
            backgroundResId = null,
            backgroundAlpha = 0f
        ),
        theme(
            slug = "modern-light",
            name = "Modern Light",
            mode = "light",
            description = "Heldere, zachte markt-app stijl. Beste allround keuze voor DaltaLix.",
            primary = 0xFF8E7AE6,
            accent = 0xFFA991F0,
            background = 0xFFF7F4FA,
            surface = 0xFFFFFFFF,
            card = 0xFFFFFFFF,
            button = 0xFF8D76E8,
            textPrimary = 0xFF1F1F24,
            textSecondary = 0xFF666270,
            backgroundResId = R.drawable.theme_bg_modern_light,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "ocean-fresh",
            name = "Ocean / Fresh",
            mode = "light",
            description = "Frisse, vriendelijke stijl. Goed voor een lichte, moderne marketplace.",
            primary = 0xFF11B5C9,
            accent = 0xFF5DD6E4,
            background = 0xFFEAF9FB,
            surface = 0xFFF7FFFF,
            card = 0xFFF3FEFF,
            button = 0xFF0DB1C7,
            textPrimary = 0xFF13313B,
            textSecondary = 0xFF60808A,
            backgroundResId = R.drawable.theme_bg_ocean_fresh,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "forest-nature",
            name = "Forest / Nature",
            mode = "light",
            description = "Natuurlijk en betrouwbaar. Sluit goed aan op Suriname, lokaal en groen.",
            primary = 0xFF3F8F3F,
            accent = 0xFF7BBF62,
            background = 0xFFF0F6E9,
            surface = 0xFFFAFFF6,
            card = 0xFFF7FBF2,
            button = 0xFF3F8F3F,
            textPrimary = 0xFF20311E,
            textSecondary = 0xFF6B7E66,
            backgroundResId = R.drawable.theme_bg_forest_nature,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "minimal-white",
            name = "Minimal White",
            mode = "light",
            description = "Superclean en zakelijk. Goed voor snelheid, leesbaarheid en eenvoud.",
            primary = 0xFF111111,
            accent = 0xFF444444,
            background = 0xFFFFFFFF,
            surface = 0xFFFAFAFA,
            card = 0xFFFFFFFF,
            button = 0xFF1A1A1A,
            textPrimary = 0xFF111111,
            textSecondary = 0xFF6C6C6C,
            backgroundResId = R.drawable.theme_bg_minimal_white,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "sunset-warm-modern",
            name = "Sunset / Warm Modern",
            mode = "light",
            description = "Warme energieke stijl. Werkt goed voor deals, promoties en levendigheid.",
            primary = 0xFFFF6E42,
            accent = 0xFFFFB26B,
            background = 0xFFFFF0EA,
            surface = 0xFFFFF7F3,
            card = 0xFFFFF5EF,
            button = 0xFFFF6D3E,
            textPrimary = 0xFF33211A,
            textSecondary = 0xFF8B6A60,
            backgroundResId = R.drawable.theme_bg_sunset_warm_modern,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "warm-vintage",
            name = "Warm Vintage / Oud",
            mode = "light",
            description = "Ouderwets, warm en ambachtelijk. Past goed bij lokale winkels en handwerk.",
            primary = 0xFF9A5A13,
            accent = 0xFFC08A4E,
            background = 0xFFF2E7D2,
            surface = 0xFFF7EEDC,
            card = 0xFFF6EBD8,
            button = 0xFF9B5A17,
            textPrimary = 0xFF3B2A1A,
            textSecondary = 0xFF7A6753,
            backgroundResId = R.drawable.theme_bg_warm_vintage,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "modern-dark",
            name = "Modern Dark",
            mode = "dark",
            description = "Donkere moderne stijl met goede focus op kaarten en call-to-actions.",
            primary = 0xFF7C6CF2,
            accent = 0xFF9B8BFF,
            background = 0xFF0D1220,
            surface = 0xFF161D2F,
            card = 0xFF141C2C,
            button = 0xFF8D74FF,
            textPrimary = 0xFFF5F7FF,
            textSecondary = 0xFFAAB4D0,
            backgroundResId = R.drawable.theme_bg_modern_dark,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "techno-neon",
            name = "Techno / Neon",
            mode = "dark",
            description = "Futuristische techno-stijl. Sterk voor een premium of experimentele modus.",
            primary = 0xFF00D9FF,
            accent = 0xFFD946EF,
            background = 0xFF090916,
            surface = 0xFF111127,
            card = 0xFF0E1020,
            button = 0xFF10C9F5,
            textPrimary = 0xFFF7FBFF,
            textSecondary = 0xFF9FB3C8,
            backgroundResId = R.drawable.theme_bg_techno_neon,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "royal-luxury",
            name = "Royal / Luxury",
            mode = "dark",
            description = "Luxe premium stijl. Geschikt voor verified sellers, premium shops en campagnes.",
            primary = 0xFFE1AA32,
            accent = 0xFFF2C766,
            background = 0xFF07163D,
            surface = 0xFF0B1D4A,
            card = 0xFF0A1940,
            button = 0xFFDFA62F,
            textPrimary = 0xFFF7E7B2,
            textSecondary = 0xFFB59B58,
            backgroundResId = R.drawable.theme_bg_royal_luxury,
            backgroundAlpha = 1f
        ),
        theme(
            slug = "dystopian",
            name = "Dystopian",
            mode = "dark",
            description = "Donker, filmisch en rauw. Geschikt als alternatieve speciale theme.",
            primary = 0xFF657363,
            accent = 0xFF8A9A7B,
            background = 0xFF1C2621,
            surface = 0xFF25312B,
            card = 0xFF2A342E,
            button = 0xFF54634F,
            textPrimary = 0xFFEAEDE5,
            textSecondary = 0xFFA5B0A3,
            backgroundResId = R.drawable.theme_bg_dystopian,
            backgroundAlpha = 1f
        )
    )

    /**
     * Taken by position, not by slug. Moving another theme to the top of all changes the fallback
     * for every unknown slug. The list is built non-empty, so first() cannot throw here.
     */
    val default: DaltalixColorTheme = all.first()

    /**
     * Match is exact and case-sensitive on slug. For example, "modern-dark" returns the Modern
     * Dark theme, while "Modern-Dark", an unknown value, or null all fall through to default. A
     * stored preference that no longer matches any slug therefore silently resolves to the
     * standard theme rather than failing.
     */
    fun bySlug(slug: String?): DaltalixColorTheme {
        return all.firstOrNull { it.slug == slug } ?: default
    }

    /**
     * The color parameters are 32-bit ARGB values packed as 0xAARRGGBB in a Long. Every entry here
     * uses alpha FF, so every color is fully opaque. For example, 0xFF0A3D62 has alpha FF, red 0A,
     * green 3D and blue 62.
     */
    private fun theme(
        slug: String,
        name: String,
        mode: String,
        description: String,
        primary: Long,
        accent: Long,
        background: Long,
        surface: Long,
        card: Long,
        button: Long,
        textPrimary: Long,
        textSecondary: Long,
        backgroundResId: Int?,
        backgroundAlpha: Float
    ): DaltalixColorTheme {
        // isDark is true only when mode is exactly "dark"; "light", "Dark" or any other string all
        // produce a light theme. Each Long goes through Compose's Color(Long) constructor, which
        // reads it as an sRGB ARGB value. The drawable id and its alpha are passed through
        // unchanged.
        return DaltalixColorTheme(
            slug = slug,
            name = name,
            isDark = mode == "dark",
            description = description,
            primary = Color(primary),
            accent = Color(accent),
            background = Color(background),
            surface = Color(surface),
            card = Color(card),
            button = Color(button),
            textPrimary = Color(textPrimary),
            textSecondary = Color(textSecondary),
            backgroundResId = backgroundResId,
            backgroundAlpha = backgroundAlpha
        )
    }
}
