/*
 * Saves the chosen theme slug in a private SharedPreferences file and reads it back, giving the
 * caller's default when nothing has been saved yet.
 */
package com.daltalix.nativeapp.data

import android.content.Context
import androidx.core.content.edit

class ThemePreferenceStore(context: Context) {
    private val prefs = context.getSharedPreferences("daltalix_theme", Context.MODE_PRIVATE)

    fun loadThemeSlug(defaultSlug: String): String = prefs.getString(KEY_THEME_SLUG, defaultSlug) ?: defaultSlug

    fun saveThemeSlug(slug: String) {
        prefs.edit { putString(KEY_THEME_SLUG, slug) }
    }

    private companion object {
        const val KEY_THEME_SLUG = "theme_slug"
    }
}
