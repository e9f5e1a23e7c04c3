package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.ChatMessage

/**
 * One chat message: own messages on the right, the sender's name on the others, attachments
 * (images loaded with the bearer token, other files by name) and a mark on a message still queued
 * offline. A tap opens copy, reply and delete.
 */
@Composable
fun ChatMessageBubble(
    message: ChatMessage,
    isMine: Boolean,
    authToken: String,
    onCopy: () -> Unit,
    onReply: () -> Unit,
    onDelete: () -> Unit,
) {
    val context = LocalContext.current
    var menuOpen by remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (isMine) Alignment.CenterEnd else Alignment.CenterStart) {
        Surface(
            onClick = { menuOpen = true },
            shape = RoundedCornerShape(14.dp),
            color = if (isMine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.widthIn(max = 300.dp),
        ) {
            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (!isMine) message.senderName?.let { Text(it, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) }
                message.body?.takeIf { it.isNotBlank() }?.let { Text(it) }
                message.attachments.orEmpty().forEach { attachment ->
                    val url = attachment.url
                    if (url != null && attachment.mimeType?.startsWith("image/") == true) {
                        val request = remember(url, authToken) {
                            ImageRequest.Builder(context).data(url).addHeader("Authorization", "Bearer $authToken").build()
                        }
                        AsyncImage(model = request, contentDescription = attachment.fileName, modifier = Modifier.heightIn(max = 200.dp))
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            Icon(Icons.Filled.AttachFile, contentDescription = null)
                            Text(attachment.fileName ?: "Bijlage")
                        }
                    }
                }
                if (message.messageUid.startsWith("pending_")) {
                    Text("Wacht op verzending", style = MaterialTheme.typography.labelSmall)
                }
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(text = { Text("Kopiëren") }, onClick = { menuOpen = false; onCopy() })
                DropdownMenuItem(text = { Text("Beantwoorden") }, onClick = { menuOpen = false; onReply() })
                DropdownMenuItem(text = { Text("Wissen") }, onClick = { menuOpen = false; onDelete() })
            }
        }
    }
}

/** Sent by this user, or queued by this device (the view model marks those "pending"). */
fun isMine(message: ChatMessage, user: AuthUser): Boolean =
    message.senderRole == "pending" || message.senderUserId == user.id || message.senderUserId == user.userUid
