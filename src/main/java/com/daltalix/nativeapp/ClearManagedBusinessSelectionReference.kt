/*
 * Binds a MainViewModel to clearManagedBusinessSelection as a no-argument function value. Arity 0
 * matches Function0 and the ()V descriptor.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ClearManagedBusinessSelectionReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, MainViewModel::class.java, "clearManagedBusinessSelection", "clearManagedBusinessSelection()V", 0),
    Function0<Any?> {
    /**
     * Returns Unit as the Any? result.
     */
    override fun invoke() {
        (this.receiver as MainViewModel).clearManagedBusinessSelection()
    }
}
