/*
 * Draws an outlined back arrow that auto-mirrors in right-to-left layouts, with a content
 * description so screen readers announce it.
 */
package com.daltalix.nativeapp.onboarding.consent.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun LegalDocumentBackIcon() {
    Icon(
        Icons.AutoMirrored.Outlined.ArrowBack,
        contentDescription = "Terug",
    )
}
