/*
 * Immutable screen state: a loading flag, loaded update info, or error text.
 */
package com.daltalix.nativeapp.updates

data class AppVersionDetailsState(
    val isLoading: Boolean = false,
    val info: AppUpdateInfo? = null,
    val error: String? = null,
)
