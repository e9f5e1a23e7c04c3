/*
 * Binds a MainViewModel to setSearchQuery as a function value that takes one non-null String and
 * forwards it unchanged.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetSearchQueryReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, MainViewModel::class.java, "setSearchQuery", "setSearchQuery(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(query: String) {
        (this.receiver as MainViewModel).setSearchQuery(query)
    }
}
