/*
 * Binds a MainViewModel to loadMoreDiscoverItems as a no-argument function value, so the receiver
 * travels with the callback.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadMoreDiscoverItemsReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, MainViewModel::class.java, "loadMoreDiscoverItems", "loadMoreDiscoverItems()V", 0),
    Function0<Any?> {
    /**
     * Each invocation forwards exactly one call.
     */
    override fun invoke() {
        (this.receiver as MainViewModel).loadMoreDiscoverItems()
    }
}
