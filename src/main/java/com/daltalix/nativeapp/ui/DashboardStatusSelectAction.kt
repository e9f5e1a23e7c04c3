/*
 * Click handler that passes its one bound status string to onStatusSelected.
 */
package com.daltalix.nativeapp.ui

internal class DashboardStatusSelectAction(
    private val onStatusSelected: (String) -> Unit,
    private val status: String,
) : () -> Unit {
    override fun invoke() = onStatusSelected(status)
}
