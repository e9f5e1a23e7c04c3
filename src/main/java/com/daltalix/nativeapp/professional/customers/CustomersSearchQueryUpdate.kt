/*
 * Callback that passes each new search text to the customers view model's updateSearchQuery.
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomersSearchQueryUpdate(
    private val viewModel: CustomersViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateSearchQuery(value)
    }
}
