/*
 * Binds a MainViewModel to setShopTypeFilter as a one-argument function value that takes a
 * ShopItemType, which may be null.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.shop.ShopItemType
import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetShopTypeFilterReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "setShopTypeFilter", "setShopTypeFilter(Lcom/daltalix/nativeapp/shop/ShopItemType;)V", 0),
    Function1<ShopItemType?, Any?> {
    /**
     * Null is forwarded to setShopTypeFilter as it is.
     */
    override fun invoke(type: ShopItemType?) {
        (this.receiver as MainViewModel).setShopTypeFilter(type)
    }
}
