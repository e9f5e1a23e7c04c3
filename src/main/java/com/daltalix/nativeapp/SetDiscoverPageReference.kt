package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 pairs with Function1<Int, Any?>, and the (I)V descriptor means a primitive int
 * parameter.
 */
internal class SetDiscoverPageReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "setDiscoverPage", "setDiscoverPage(I)V", 0),
    Function1<Int, Any?> {
    override fun invoke(page: Int) {
        (this.receiver as MainViewModel).setDiscoverPage(page)
    }
}
