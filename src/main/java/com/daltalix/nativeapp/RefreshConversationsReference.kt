/*
 * Binds a MainViewModel to refreshConversations as a no-argument function value. Arity 0 and the
 * ()V descriptor describe that zero-argument signature.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefreshConversationsReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, MainViewModel::class.java, "refreshConversations", "refreshConversations()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as MainViewModel).refreshConversations()
    }
}
