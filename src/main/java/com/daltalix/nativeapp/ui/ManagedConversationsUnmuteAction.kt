/*
 * Binds an unmute callback to one preference; invoking it passes only that preference's
 * conversationUid, not the whole preference.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.ChatConversationPreference

internal class ManagedConversationsUnmuteAction(
    private val onUnmute: (String) -> Unit,
    private val preference: ChatConversationPreference,
) : () -> Unit {
    override fun invoke() {
        onUnmute(preference.conversationUid)
    }
}
