/*
 * Turns a DaltalixColorTheme palette into a Material 3 color scheme, tints the host window's
 * status bar to match, and exposes the raw palette through LocalDaltalixTheme. DaltalixTheme picks
 * a dark or light base scheme by isDark and fills its roles from the palette fields. It then
 * provides the palette and MaterialTheme to the content. On-colors come from a luminance test with
 * the same 0.55 cutoff used for the status bar icons.
 */
package com.daltalix.nativeapp.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Static local: changing the theme recomposes everything below. It falls back to the default theme
 * without a DaltalixTheme ancestor.
 */
val LocalDaltalixTheme = staticCompositionLocalOf { DaltalixThemes.default }

/**
 * Wrap screens in this so MaterialTheme.colorScheme and LocalDaltalixTheme.current come from the
 * same palette. Fields not read here, such as backgroundResId and backgroundAlpha, reach children
 * only through the local.
 */
@Composable
fun DaltalixTheme(
    theme: DaltalixColorTheme = DaltalixThemes.default,
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    // Both branches set the same roles, so isDark only decides the Material defaults for roles
    // left unset, such as error and outline.
    val colorScheme = if (theme.isDark) {
        darkColorScheme(
            primary = theme.button,
            onPrimary = theme.button.contentColor(),
            primaryContainer = theme.primary,
            onPrimaryContainer = theme.primary.contentColor(),
            secondary = theme.accent,
            tertiary = theme.primary,
            background = theme.background,
            onBackground = theme.textPrimary,
            surface = theme.surface,
            onSurface = theme.textPrimary,
            surfaceVariant = theme.card,
            onSurfaceVariant = theme.textSecondary,
        )
    } else {
        lightColorScheme(
            primary = theme.button,
            onPrimary = theme.button.contentColor(),
            primaryContainer = theme.primary,
            onPrimaryContainer = theme.primary.contentColor(),
            secondary = theme.accent,
            tertiary = theme.primary,
            background = theme.background,
            onBackground = theme.textPrimary,
            surface = theme.surface,
            onSurface = theme.textPrimary,
            surfaceVariant = theme.card,
            onSurfaceVariant = theme.textSecondary,
        )
    }

    // SideEffect runs after every successful composition, so the bar follows theme changes; the
    // as? cast skips it when the context is not an Activity.
    SideEffect {
        (view.context as? Activity)?.window?.let { window ->
            window.statusBarColor = theme.primary.toArgb()
            // A primary above 0.55 luminance, like Sand, sets this true, which gives dark status
            // bar icons; OceanBlue gives light icons.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = theme.primary.luminance() > 0.55f
        }
    }

    CompositionLocalProvider(LocalDaltalixTheme provides theme) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content,
        )
    }
}

// Dark text on light colors, white text otherwise.
private fun Color.contentColor(): Color = if (luminance() > 0.55f) Color(0xFF111111) else Color.White
