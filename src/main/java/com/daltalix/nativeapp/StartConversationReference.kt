package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The four String parameters come in this order and the last two are nullable. Arity 4 must match
 * Function4.
 */
internal class StartConversationReference(receiver: Any) :
    FunctionReferenceImpl(4, receiver, MainViewModel::class.java, "startConversation", "startConversation(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function4<String, String, String?, String?, Any?> {
    override fun invoke(p1: String, p2: String, p3: String?, p4: String?) {
        (this.receiver as MainViewModel).startConversation(p1, p2, p3, p4)
    }
}
