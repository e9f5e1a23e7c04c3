/*
 * Callback that calls the customers view model's refresh method.
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomersRefresh(
    private val viewModel: CustomersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
