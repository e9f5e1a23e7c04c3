/*
 * Binds one business to the select callback, giving a no-argument action that passes it on.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Business

internal class ManagedBusinessSelectAction(
    private val onSelectBusiness: (Business) -> Unit,
    private val business: Business
) : () -> Unit {
    override fun invoke() = onSelectBusiness(business)
}
