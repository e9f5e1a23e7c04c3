/*
 * Brand colors as fully opaque ARGB constants.
 */
package com.daltalix.nativeapp.ui.theme

import androidx.compose.ui.graphics.Color

val OceanBlue = Color(0xFF0A3D62)
val Lagoon = Color(0xFF1D8AA8)
val Mint = Color(0xFF2D9F8A)
val Sand = Color(0xFFF3F7FA)
