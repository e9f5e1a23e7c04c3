/*
 * Binds a MainViewModel to selectItem as a one-argument function value that takes a ShopItem,
 * which may be null.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectItemReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "selectItem", "selectItem(Lcom/daltalix/nativeapp/data/model/ShopItem;)V", 0),
    Function1<ShopItem?, Any?> {
    /**
     * Null is forwarded unchanged, with no check here.
     */
    override fun invoke(item: ShopItem?) {
        (this.receiver as MainViewModel).selectItem(item)
    }
}
