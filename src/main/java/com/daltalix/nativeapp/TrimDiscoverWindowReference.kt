/*
 * Binds a MainViewModel to trimDiscoverWindow as a no-argument function value that forwards one
 * call each time it is invoked.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class TrimDiscoverWindowReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, MainViewModel::class.java, "trimDiscoverWindow", "trimDiscoverWindow()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (this.receiver as MainViewModel).trimDiscoverWindow()
    }
}
