/*
 * Renders one row of a lazy list of conversation preferences, picked by index from the list given
 * at construction. The row shows an avatar or a fallback icon, the name, a status line and one
 * action button for each active flag. The buttons pass only the conversation uid to the callbacks,
 * through small action objects. Each action object is remembered, so the same click handler is
 * reused across recompositions while the callback and the item stay equal.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.daltalix.nativeapp.data.ChatConversationPreference

class ManagedConversationsItemContent(
    private val items: List<ChatConversationPreference>,
    private val onUnblock: (String) -> Unit,
    private val onUnmute: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The list is indexed directly, so the index must lie within items or this throws.
        val item = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Box(
                modifier =
                    Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                // A null, empty or whitespace-only avatarUrl falls through to the icon, so the
                // 42dp clipped box always has content.
                if (!item.avatarUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = item.avatarUrl,
                        contentDescription = item.displayName,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(Icons.Outlined.Email, contentDescription = null)
                }
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                // maxLines = 1 stops a long name from making the row taller; the weighted column
                // takes the width left over after the avatar and the buttons.
                Text(item.displayName, fontWeight = FontWeight.SemiBold, maxLines = 1)
                // Only the flags that are set become labels. Both flags give two labels joined by
                // " - ", one flag gives a single label, and neither gives an empty line.
                Text(
                    listOfNotNull(
                        "Geblokkeerd".takeIf { item.blocked },
                        "Gedempt".takeIf { item.muted },
                    ).joinToString(" - "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Blocked and muted are checked separately, so a row that is both shows two buttons
            // side by side.
            if (item.blocked) {
                TextButton(onClick = remember(onUnblock, item) { UnblockConversationAction(onUnblock, item) }) { Text("Deblokkeren") }
            }
            if (item.muted) {
                TextButton(onClick = remember(onUnmute, item) { ManagedConversationsUnmuteAction(onUnmute, item) }) { Text("Dempen opheffen") }
            }
        }
    }
}
