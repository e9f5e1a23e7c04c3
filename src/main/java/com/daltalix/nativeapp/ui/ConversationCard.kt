package com.daltalix.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.daltalix.nativeapp.data.model.Conversation

/**
 * One conversation in a list (the Messages tab and the dashboard's Messages tab): avatar, title,
 * last time, unread count and muted mark; the menu shows only the actions that are handed in.
 */
@Composable
fun ConversationCard(
    conversation: Conversation,
    isMuted: Boolean = false,
    onClick: () -> Unit,
    onDelete: (() -> Unit)? = null,
    onBlock: (() -> Unit)? = null,
    onMute: (() -> Unit)? = null,
) {
    var menuOpen by remember { mutableStateOf(false) }
    ElevatedCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Box(
                modifier = Modifier.size(42.dp).clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                val avatarUrl = conversation.displayAvatarUrl()
                if (!avatarUrl.isNullOrBlank()) {
                    AsyncImage(model = avatarUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Icon(Icons.Outlined.Email, contentDescription = null)
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(conversation.displayTitle(), fontWeight = FontWeight.SemiBold, maxLines = 1)
                conversation.displayTimestamp()?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (isMuted) Icon(Icons.Outlined.NotificationsOff, contentDescription = "Gedempt")
            if (conversation.unreadCount > 0) Badge { Text(conversation.unreadCount.toString()) }
            if (onDelete != null || onBlock != null || onMute != null) {
                Box {
                    IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "Opties") }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // A muted conversation is unmuted from the list of blocked and muted chats.
                        listOfNotNull(
                            onMute?.takeIf { !isMuted }?.let { "Dempen" to it },
                            onBlock?.let { "Blokkeren" to it },
                            onDelete?.let { "Gesprek wissen" to it },
                        ).forEach { (label, action) ->
                            DropdownMenuItem(text = { Text(label) }, onClick = { menuOpen = false; action() })
                        }
                    }
                }
            }
        }
    }
}

/** Muted by the local choice that the list of blocked and muted conversations shows. */
fun isConversationMuted(state: MainUiState, conversationUid: String): Boolean =
    state.blockedAndMutedConversations.any { it.conversationUid == conversationUid && it.muted }
