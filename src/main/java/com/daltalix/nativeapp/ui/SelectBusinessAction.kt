/*
 * Binds one business to a select callback, forming a no-argument action that passes the business
 * on.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Business

internal class SelectBusinessAction(
    private val onSelectBusiness: (Business) -> Unit,
    private val business: Business,
) : Function0<Unit> {
    override fun invoke() {
        onSelectBusiness(business)
    }
}
