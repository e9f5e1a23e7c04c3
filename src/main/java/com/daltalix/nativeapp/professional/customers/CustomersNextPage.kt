/*
 * Callback that asks the customers view model to load the next page.
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomersNextPage(
    private val viewModel: CustomersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadNextPage()
}
