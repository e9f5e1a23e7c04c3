/*
 * Shows the Messages tab as one of three views in a fixed order: an open conversation first, then
 * a login prompt when no user is set, then the list. The list has a header with refresh, a loading
 * or empty row, all conversations, and a separate section for blocked and muted ones. Both lists
 * get keys, content types and row content from helper factories, and each row action goes straight
 * to the view model.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The Messages tab: the customer's conversations and the blocked and muted ones; an open
 * conversation (picked here, or started from an item, business or order) takes the whole tab.
 */
@Composable
fun MessagesScreen(state: MainUiState, actions: MainViewModel.Actions) {
    val selected = state.selectedConversation
    // An open conversation is shown before the login check, so it wins even without a user.
    if (selected != null) {
        ConversationDetailScreen(selected, state, actions)
        return
    }
    if (state.user == null) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Log in om je berichten te zien.")
            Button(onClick = actions.onShowLogin) { Text("Inloggen") }
        }
        return
    }
    val conversations = state.conversations
    val managed = state.blockedAndMutedConversations
    // The "managed:" prefix keeps these keys apart from the bare uids of the main list, since a
    // lazy list fails on duplicate keys when a conversation appears in both.
    val managedKey = ManagedConversationsItemKey({ "managed:${it.conversationUid}" }, managed)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Je gesprekken", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                IconButton(onClick = actions.onRefreshConversations) { Icon(Icons.Filled.Refresh, contentDescription = "Vernieuwen") }
            }
        }
        // While loading the bar replaces the empty text, and any conversations already held still
        // render below it.
        if (state.isLoadingConversations) {
            item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        } else if (conversations.isEmpty()) {
            item { Text("Nog geen gesprekken. Stuur een bericht vanaf een item, onderneming of bestelling.") }
        }
        items(
            count = conversations.size,
            key = MessagesItemKey({ it.conversationUid }, conversations),
            contentType = MessagesItemContentType(MessagesNullContentType, conversations),
        ) { index ->
            MessagesItemContent(
                conversations,
                state,
                actions.onSelectConversation,
                actions.onDeleteConversation,
                actions.onBlockConversation,
                actions.onMuteConversation,
            )(this, index)
        }
        if (managed.isNotEmpty()) {
            item { Text("Geblokkeerd en gedempt", style = MaterialTheme.typography.titleMedium) }
            // When the key factory gives null for an index, the index itself is used as the key.
            items(
                count = managed.size,
                key = { index -> managedKey(index) ?: index },
                contentType = ManagedConversationsContentType({ "managed" }, managed),
            ) { index ->
                ManagedConversationsItemContent(managed, actions.onUnblockConversation, actions.onUnmuteConversation)(this, index)
            }
        }
    }
}
