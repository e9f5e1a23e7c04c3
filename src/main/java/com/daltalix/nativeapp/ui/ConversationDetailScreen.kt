package com.daltalix.nativeapp.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The open conversation, for the Messages tab and the dashboard's Messages tab: its messages
 * (copy, reply, delete), the composer with an optional attachment from the system picker, and the
 * conversation's actions (mute or unmute, block, delete). Back is [MainViewModel.Actions.onSelectConversation] with null.
 */
@Composable
fun ConversationDetailScreen(
    conversation: Conversation,
    state: MainUiState,
    actions: MainViewModel.Actions,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboardManager = LocalClipboardManager.current
    val replyTarget = remember(conversation.conversationUid) { mutableStateOf<ChatMessage?>(null) }
    var text by rememberSaveable(conversation.conversationUid) { mutableStateOf("") }
    var attachment by remember(conversation.conversationUid) { mutableStateOf<ChatAttachmentDraft?>(null) }
    var attachmentError by remember(conversation.conversationUid) { mutableStateOf<String?>(null) }
    var menuOpen by remember { mutableStateOf(false) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            val result = withContext(Dispatchers.IO) { buildChatAttachment(context, uri) }
            attachment = result.attachment
            attachmentError = result.error
        }
    }
    val muted = isConversationMuted(state, conversation.conversationUid)
    val messages = state.chatMessages
    val listState = rememberLazyListState()
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }

    Column(modifier = modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { actions.onSelectConversation(null) }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Terug")
            }
            Text(
                conversation.displayTitle(),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            if (muted) {
                TextButton(onClick = { actions.onUnmuteConversation(conversation.conversationUid) }) { Text("Dempen opheffen") }
            } else {
                TextButton(onClick = { actions.onMuteConversation(conversation) }) { Text("Dempen") }
            }
            Box {
                IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "Gespreksopties") }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = { Text("Blokkeren") }, onClick = { menuOpen = false; actions.onBlockConversation(conversation) })
                    val delete = remember(actions, conversation) { ConversationDeleteAction(actions.onDeleteConversation, conversation) }
                    DropdownMenuItem(text = { Text("Gesprek wissen") }, onClick = { menuOpen = false; delete() })
                }
            }
        }
        if (state.isLoadingMessages) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        val user = state.user
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (user != null) {
                items(
                    count = messages.size,
                    key = ConversationDetailKeyAt({ (it as ChatMessage).messageUid }, messages),
                    contentType = ConversationDetailContentTypeAt(ConversationDetailNullContentType, messages),
                ) { index ->
                    ConversationDetailItemContent(messages, user, state.authToken.orEmpty(), clipboardManager, replyTarget, actions.onDeleteMessage)(this, index)
                }
            }
        }
        replyTarget.value?.let { target ->
            ComposerNote("Antwoord op: ${target.body.orEmpty()}", "Antwoord annuleren") { replyTarget.value = null }
        }
        attachment?.let { draft ->
            ComposerNote("Bijlage: ${draft.fileName} (${(draft.sizeBytes + 1023) / 1024} kB)", "Bijlage verwijderen") { attachment = null }
        }
        attachmentError?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { picker.launch("*/*") }) { Icon(Icons.Filled.AttachFile, contentDescription = "Bijlage toevoegen") }
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                placeholder = { Text("Typ een bericht") },
                modifier = Modifier.weight(1f),
            )
            IconButton(
                enabled = !state.isSendingMessage,
                onClick = {
                    // A reply travels as a quote above the text; an empty text stays empty so the
                    // view model refuses it.
                    val reply = replyTarget.value
                    val body = if (reply != null && text.isNotBlank()) "> ${reply.body.orEmpty().take(80)}\n$text" else text
                    actions.onSendMessage(body, attachment?.part)
                    if (text.isNotBlank()) { text = ""; replyTarget.value = null }
                    // Offline the view model refuses the attachment, so it stays for a later try.
                    if (state.isOnline) attachment = null
                },
            ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Versturen") }
        }
    }
}

@Composable
private fun ComposerNote(text: String, clearLabel: String, onClear: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text, maxLines = 1, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        IconButton(onClick = onClear) { Icon(Icons.Filled.Close, contentDescription = clearLabel) }
    }
}
