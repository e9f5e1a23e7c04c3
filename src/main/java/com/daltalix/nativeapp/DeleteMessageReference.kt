/*
 * Binds a MainViewModel to deleteMessage as a one-argument function value that takes a
 * ChatMessage. Arity 1 and the ChatMessage descriptor match that signature.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteMessageReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "deleteMessage", "deleteMessage(Lcom/daltalix/nativeapp/data/model/ChatMessage;)V", 0),
    Function1<ChatMessage, Any?> {
    /**
     * The receiver cast runs on every call.
     */
    override fun invoke(message: ChatMessage) {
        (this.receiver as MainViewModel).deleteMessage(message)
    }
}
