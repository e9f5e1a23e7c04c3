/*
 * Binds a MainViewModel to selectConversation as a function value whose Conversation parameter may
 * be null.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectConversationReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "selectConversation", "selectConversation(Lcom/daltalix/nativeapp/data/model/Conversation;)V", 0),
    Function1<Conversation?, Any?> {
    /**
     * Null reaches selectConversation as it is. This type adds no default value and no check.
     */
    override fun invoke(conversation: Conversation?) {
        (this.receiver as MainViewModel).selectConversation(conversation)
    }
}
