/*
 * Draws a single-line, ellipsized filter chip for items[i], selected when it equals selected; a
 * click passes that string to onSelected.
 */
package com.daltalix.nativeapp.professional.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun LazyItemScope.ProfessionalFilterChipItem(
	i: Int,
	items: List<String>,
	selected: String,
	onSelected: (String) -> Unit,
) {
	// i must be a valid index into items, or this lookup throws.
	val item = items[i]
	val selectedChip = selected == item
	// Keying remember on the callback and the item keeps the same click lambda across
	// recompositions.
	FilterChip(
		selected = selectedChip,
		onClick = remember(onSelected, item) { { onSelected(item) } },
		label = {
			Text(
				text = item,
				overflow = TextOverflow.Ellipsis,
				maxLines = 1,
			)
		},
	)
}
