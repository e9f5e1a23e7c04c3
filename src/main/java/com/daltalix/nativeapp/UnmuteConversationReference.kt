/*
 * Binds a MainViewModel to unmuteConversation as a one-argument function value that takes a
 * conversationUid String.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class UnmuteConversationReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "unmuteConversation", "unmuteConversation(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The uid is forwarded unchanged.
     */
    override fun invoke(conversationUid: String) {
        (this.receiver as MainViewModel).unmuteConversation(conversationUid)
    }
}
