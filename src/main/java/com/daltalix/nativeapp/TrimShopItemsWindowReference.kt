/*
 * Binds a MainViewModel to trimShopItemsWindow as a no-argument function value, with arity 0 and a
 * ()V descriptor.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class TrimShopItemsWindowReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, MainViewModel::class.java, "trimShopItemsWindow", "trimShopItemsWindow()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as MainViewModel).trimShopItemsWindow()
    }
}
