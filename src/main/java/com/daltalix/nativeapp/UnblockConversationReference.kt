/*
 * Binds a MainViewModel to unblockConversation as a one-argument function value that takes a
 * conversationUid String rather than a Conversation.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The (Ljava/lang/String;)V descriptor records a single String argument, matching
 * Function1<String, Any?>.
 */
internal class UnblockConversationReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "unblockConversation", "unblockConversation(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The blocking counterpart takes a whole Conversation instead.
     */
    override fun invoke(conversationUid: String) {
        (this.receiver as MainViewModel).unblockConversation(conversationUid)
    }
}
