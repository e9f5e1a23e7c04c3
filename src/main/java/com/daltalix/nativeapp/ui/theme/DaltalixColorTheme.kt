package com.daltalix.nativeapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * One complete palette. isDark picks the dark or light Material scheme in DaltalixTheme.
 */
data class DaltalixColorTheme(
    val slug: String,
    val name: String,
    val isDark: Boolean,
    val description: String,
    val primary: Color,
    val accent: Color,
    val background: Color,
    val surface: Color,
    val card: Color,
    val button: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val backgroundResId: Int?,
    val backgroundAlpha: Float,
)
