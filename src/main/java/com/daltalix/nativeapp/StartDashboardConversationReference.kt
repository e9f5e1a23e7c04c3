package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class StartDashboardConversationReference(receiver: Any) :
    FunctionReferenceImpl(4, receiver, MainViewModel::class.java, "startDashboardConversation", "startDashboardConversation(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function4<String, String, String?, String?, Any?> {
    /**
     * Arguments keep their positions. Swapping businessId and type would still compile, since both
     * are String, but would pass them in the wrong order.
     */
    override fun invoke(businessId: String, type: String, bookingUid: String?, purchaseUid: String?) {
        (this.receiver as MainViewModel).startDashboardConversation(businessId, type, bookingUid, purchaseUid)
    }
}
