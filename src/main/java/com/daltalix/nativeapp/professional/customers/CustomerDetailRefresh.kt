/*
 * Zero-argument callback that calls the customer detail view model's refresh method.
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomerDetailRefresh(
    private val viewModel: CustomerDetailViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
