/*
 * Returns null for any item, including null, so it supplies no key.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.ChatConversationPreference

fun ManagedConversationsDefaultKey(item: ChatConversationPreference?) = null
