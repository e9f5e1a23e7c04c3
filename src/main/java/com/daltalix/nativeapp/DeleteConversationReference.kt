/*
 * Binds a MainViewModel to deleteConversation as a function value that takes one non-null
 * Conversation and passes it on unchanged.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteConversationReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "deleteConversation", "deleteConversation(Lcom/daltalix/nativeapp/data/model/Conversation;)V", 0),
    Function1<Conversation, Any?> {
    /**
     * Forwards the argument as it is, with no checks of its own.
     */
    override fun invoke(conversation: Conversation) {
        (this.receiver as MainViewModel).deleteConversation(conversation)
    }
}
