/*
 * Renders one business as a card row: a cropped photo or a placeholder icon on the left, and the
 * name with a subtitle on the right. An instance holds the business and draws it when invoked as a
 * composable from inside a column.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.daltalix.nativeapp.data.model.Business

internal class BusinessCardContent(
    private val business: Business,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(18.dp)) {
            // A null or blank photo shows a storefront icon in a box of the same 52dp size and
            // corner radius, so the row lines up the same in both cases.
            if (!business.photo.isNullOrBlank()) { AsyncImage(model = business.photo, contentDescription = business.name, modifier = Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)), contentScale = ContentScale.Crop) } else { Box(modifier = Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) { Icon(Icons.Outlined.Storefront, null) } }
            // The subtitle shows the type, or "Onderneming" when the type is null or blank, and
            // adds "Bevroren" only when frozen. listOfNotNull drops the missing part, so no stray
            // separator appears. For example, a null type on a frozen business gives "Onderneming
            // - Bevroren".
            Column(modifier = Modifier.weight(1f)) { Text(business.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold); Text(listOfNotNull(business.type?.takeIf { !it.isBlank() } ?: "Onderneming", if (business.isFrozen) "Bevroren" else null).joinToString(" - "), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
