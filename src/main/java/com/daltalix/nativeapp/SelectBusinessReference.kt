/*
 * Binds a MainViewModel to selectBusiness as a one-argument function value whose Business
 * parameter may be null.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectBusinessReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "selectBusiness", "selectBusiness(Lcom/daltalix/nativeapp/data/model/Business;)V", 0),
    Function1<Business?, Any?> {
    /**
     * A null business is passed on to selectBusiness unchanged.
     */
    override fun invoke(business: Business?) {
        (this.receiver as MainViewModel).selectBusiness(business)
    }
}
