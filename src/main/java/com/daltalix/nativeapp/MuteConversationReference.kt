/*
 * Binds a MainViewModel to muteConversation as a function value that takes a whole Conversation
 * object.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MuteConversationReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "muteConversation", "muteConversation(Lcom/daltalix/nativeapp/data/model/Conversation;)V", 0),
    Function1<Conversation, Any?> {
    /**
     * Unmuting takes a conversationUid String instead, so the mute and unmute references cannot
     * stand in for each other.
     */
    override fun invoke(conversation: Conversation) {
        (this.receiver as MainViewModel).muteConversation(conversation)
    }
}
