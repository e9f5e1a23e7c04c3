/*
 * Binds a MainViewModel to loadMoreShopItems as a no-argument function value. Each invoke forwards
 * exactly one call to that receiver.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadMoreShopItemsReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, MainViewModel::class.java, "loadMoreShopItems", "loadMoreShopItems()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as MainViewModel).loadMoreShopItems()
    }
}
