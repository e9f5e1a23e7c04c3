/*
 * Binds a MainViewModel to blockConversation as a function value that takes one Conversation.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class BlockConversationReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "blockConversation", "blockConversation(Lcom/daltalix/nativeapp/data/model/Conversation;)V", 0),
    Function1<Conversation, Any?> {
    /**
     * The constructor accepts Any, so a receiver that is not a MainViewModel fails here with a
     * ClassCastException, not when the object is built.
     */
    override fun invoke(conversation: Conversation) {
        (this.receiver as MainViewModel).blockConversation(conversation)
    }
}
