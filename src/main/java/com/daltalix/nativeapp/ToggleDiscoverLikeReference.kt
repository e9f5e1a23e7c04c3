/*
 * Binds a MainViewModel to toggleDiscoverLike as a one-argument function value that takes a
 * non-null ShopItem.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleDiscoverLikeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "toggleDiscoverLike", "toggleDiscoverLike(Lcom/daltalix/nativeapp/data/model/ShopItem;)V", 0),
    Function1<ShopItem, Any?> {
    /**
     * Unlike the selectItem reference, this one does not accept null.
     */
    override fun invoke(item: ShopItem) {
        (this.receiver as MainViewModel).toggleDiscoverLike(item)
    }
}
