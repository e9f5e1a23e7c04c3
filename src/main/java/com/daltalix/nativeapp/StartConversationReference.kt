/*
 * Binds a MainViewModel to startConversation as a four-argument function value: two required
 * Strings followed by two that may be null.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StartConversationReference(receiver: Any) :
    FunctionReferenceImpl(4, receiver, MainViewModel::class.java, "startConversation", "startConversation(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function4<String, String, String?, String?, Any?> {
    /**
     * All four arguments keep their positions, and the two trailing uids may be null.
     */
    override fun invoke(businessId: String, type: String, bookingUid: String?, purchaseUid: String?) {
        (this.receiver as MainViewModel).startConversation(businessId, type, bookingUid, purchaseUid)
    }
}
