/*
 * Binds a MainViewModel to selectManagedBusiness as a one-argument function value. Unlike the
 * selectBusiness reference, its Business parameter is non-null.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectManagedBusinessReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "selectManagedBusiness", "selectManagedBusiness(Lcom/daltalix/nativeapp/data/model/Business;)V", 0),
    Function1<Business, Any?> {
    /**
     * Because the type is non-null, Kotlin callers cannot pass null through this reference.
     */
    override fun invoke(business: Business) {
        (this.receiver as MainViewModel).selectManagedBusiness(business)
    }
}
