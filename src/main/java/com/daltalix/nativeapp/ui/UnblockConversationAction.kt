/*
 * No-argument callback that, on each call, passes the preference's current conversation uid to
 * onUnblock.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.ChatConversationPreference

internal class UnblockConversationAction(
    private val onUnblock: (String) -> Unit,
    private val preference: ChatConversationPreference,
) : () -> Unit {
    override fun invoke() {
        onUnblock(preference.conversationUid)
    }
}
